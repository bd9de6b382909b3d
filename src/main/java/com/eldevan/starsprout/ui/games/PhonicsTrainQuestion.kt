/*
 * Holds one phonics question: a word, its picture, Chinese text, answer and choices.
 */
package com.eldevan.starsprout.ui.games

internal data class PhonicsTrainQuestion(
    val word: String,
    val picture: String,
    val chinese: String,
    val answer: String,
    val choices: List<String>,
)
