package com.eldevan.starsprout.ui.games

/**
 * File-private; the same name with different steps compares unequal.
 */
internal data class RouteMemoryPattern(val name: String, val steps: List<Int>)
