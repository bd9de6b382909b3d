package com.eldevan.starsprout.ui.games

/**
 * File-private data class, so equality compares items, answer and hint.
 */
private data class OddPuzzle(val items: List<String>, val answer: String, val hint: String)
