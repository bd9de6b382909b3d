/*
 * Holds one spot's original and changed strings, position, scale and hint.
 */
package com.eldevan.starsprout.ui.games

internal data class SpotItem(
    val original: String,
    val changed: String,
    val x: Float,
    val y: Float,
    val scale: Float,
    val hint: String
)
