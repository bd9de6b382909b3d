/*
 * Holds one background symbol for a spot level, placed at x, y and drawn at scale.
 */
package com.eldevan.starsprout.ui.games

internal data class SpotToken(val symbol: String, val x: Float, val y: Float, val scale: Float)
