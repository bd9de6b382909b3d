package com.eldevan.starsprout.ui.games

/**
 * Private at top level, so only this file can use it.
 */
private data class LabQuestion(
    val title: String,
    val scene: String,
    val prompt: String,
    val answer: String,
    val choices: List<String>,
    val explanation: String
)
