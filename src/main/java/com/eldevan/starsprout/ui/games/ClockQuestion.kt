/*
 * Holds one clock question: an hour and minute, the expected answer and its options.
 */
package com.eldevan.starsprout.ui.games

data class ClockQuestion(
    val hour: Int,
    val minute: Int,
    val answer: String,
    val choices: List<String>
)
