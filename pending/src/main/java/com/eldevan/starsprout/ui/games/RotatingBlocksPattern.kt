package com.eldevan.starsprout.ui.games

/**
 * Equality compares target and start element by element, in order.
 */
private data class RotatingBlocksPattern(val name: String, val target: List<Int>, val start: List<Int>)
