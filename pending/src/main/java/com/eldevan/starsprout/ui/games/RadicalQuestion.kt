package com.eldevan.starsprout.ui.games

/**
 * Visible only in this file; equality compares all six fields.
 */
private data class RadicalQuestion(
    val parts: List<String>,
    val answer: String,
    val pinyin: String,
    val meaning: String,
    val emoji: String,
    val choices: List<String>
)
