package com.eldevan.starsprout.ui.games

/**
 * Data class, so equality compares name and the whole route.
 */
data class OneLinePattern(val name: String, val route: List<Int>)
