package com.eldevan.starsprout.ui.games

/**
 * Equality compares all six fields.
 */
internal data class RadicalQuestion(
    val parts: List<String>,
    val answer: String,
    val pinyin: String,
    val meaning: String,
    val emoji: String,
    val choices: List<String>
)
