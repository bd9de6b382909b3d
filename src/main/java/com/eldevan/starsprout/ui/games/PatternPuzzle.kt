/*
 * Holds one pattern puzzle: the shown sequence, its answer, choices and a prompt.
 */
package com.eldevan.starsprout.ui.games

internal data class PatternPuzzle(
    val sequence: List<String>,
    val answer: String,
    val choices: List<String>,
    val hint: String = "下一张应该是什么？",
)
