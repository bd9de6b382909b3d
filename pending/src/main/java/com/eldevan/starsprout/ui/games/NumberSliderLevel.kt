package com.eldevan.starsprout.ui.games

/**
 * File-private data class, so equality compares name and the whole board.
 */
private data class NumberSliderLevel(val name: String, val board: List<Int>)
