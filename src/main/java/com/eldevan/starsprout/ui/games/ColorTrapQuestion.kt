/*
 * Holds a word together with the ColorTrapHue used as its ink.
 */
package com.eldevan.starsprout.ui.games

internal data class ColorTrapQuestion(
    val word: String,
    val ink: ColorTrapHue,
)
