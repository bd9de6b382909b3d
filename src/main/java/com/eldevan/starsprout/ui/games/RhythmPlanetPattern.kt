/*
 * Names a rhythm sequence of integers; equality compares both fields.
 */
package com.eldevan.starsprout.ui.games

data class RhythmPlanetPattern(val name: String, val sequence: List<Int>)
