package com.eldevan.starsprout.ui.games

/**
 * Internal, so the games of this module can use it.
 */
internal data class InstrumentQuestion(
    val answer: String,
    val tones: List<Int>,
    val clue: String
)
