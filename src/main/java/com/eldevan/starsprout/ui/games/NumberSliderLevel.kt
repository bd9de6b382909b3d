package com.eldevan.starsprout.ui.games

/**
 * Data class, so equality compares name and the whole board.
 */
data class NumberSliderLevel(val name: String, val startState: List<Int>)
