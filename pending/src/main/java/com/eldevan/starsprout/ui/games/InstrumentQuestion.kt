package com.eldevan.starsprout.ui.games

/**
 * Private at top level, so only this file can use it.
 */
private data class InstrumentQuestion(
    val answer: String,
    val tones: List<Int>,
    val clue: String
)
