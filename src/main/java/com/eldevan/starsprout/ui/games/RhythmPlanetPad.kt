/*
 * Holds one rhythm pad's emoji, name, Compose color and tone number.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.graphics.Color

data class RhythmPlanetPad(val emoji: String, val name: String, val color: Color, val tone: Int)
