package com.eldevan.starsprout.ui.games

/**
 * File-private data class, so equality compares name and the whole route.
 */
private data class OneLinePattern(val name: String, val route: List<Int>)
