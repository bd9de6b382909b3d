package com.eldevan.starsprout.ui.games

private data class FlashNumberQuestion(
    val number: String,
    val choices: List<String>,
)
