package com.eldevan.starsprout.ui.games

/**
 * Data class, so equality compares items, answer and hint.
 */
data class OddPuzzle(val items: List<String>, val answer: String, val hint: String)
