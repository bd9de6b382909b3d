/*
 * Immutable value pairing a sticker symbol with an x and y coordinate.
 */
package com.eldevan.starsprout.ui.games

internal data class BoardSticker(
    val symbol: String,
    val x: Float,
    val y: Float,
)
