/*
 * Card with id and emoji; face-up and matched flags start false.
 */
package com.eldevan.starsprout.ui.games

internal data class MatchCard(val id: Int, val emoji: String, val up: Boolean = false, val matched: Boolean = false)
