/*
 * Holds an answer string together with the list of offered choices.
 */
package com.eldevan.starsprout.ui.games

data class WordShotQuestion(
    val answer: String,
    val choices: List<WordShotChoice>,
)
