/*
 * Holds one drawn stroke: its points, color and width, defaulting to 9.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

internal data class AndroidStroke(val points: List<Offset>, val color: Color, val width: Float = 9f)
