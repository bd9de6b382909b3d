/*
 * Immutable data for one case: text, choices and icon map, with visibleWrong defaulting to null.
 */
package com.eldevan.starsprout.ui.games

data class DetectiveCase(
    val title: String,
    val clue: String,
    val answer: String,
    val choices: List<String>,
    val icons: Map<String, String>,
    val explanation: String,
    val visibleWrong: String? = null,
)
