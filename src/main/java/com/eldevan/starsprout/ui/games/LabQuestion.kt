package com.eldevan.starsprout.ui.games

/**
 * One lab round: the scene text is drawn large in the middle card, and answer must match one of
 * the choices exactly, since correctness is a plain string comparison with the tapped choice.
 */
data class LabQuestion(
    val title: String,
    val emoji: String,
    val prompt: String,
    val answer: String,
    val choices: List<String>,
    val explanation: String
)
