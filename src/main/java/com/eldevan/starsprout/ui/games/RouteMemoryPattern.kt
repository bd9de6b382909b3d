package com.eldevan.starsprout.ui.games

/**
 * The same name with different steps compares unequal.
 */
internal data class RouteMemoryPattern(val name: String, val steps: List<Int>)
