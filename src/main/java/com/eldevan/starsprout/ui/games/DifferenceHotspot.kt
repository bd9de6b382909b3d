/*
 * A circular spot given by centre x, y and radius, plus a hint.
 */
package com.eldevan.starsprout.ui.games

internal data class DifferenceHotspot(
    val x: Float,
    val y: Float,
    val radius: Float,
    val hint: String,
)
