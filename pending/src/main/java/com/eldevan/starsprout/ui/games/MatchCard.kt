package com.eldevan.starsprout.ui.games

/**
 * New cards start with up and matched false.
 */
private data class MatchCard(val id: Int, val emoji: String, val up: Boolean = false, val matched: Boolean = false)
