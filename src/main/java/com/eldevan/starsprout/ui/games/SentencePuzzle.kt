/*
 * Holds an image, a prompt, ordered answer words and choice words.
 */
package com.eldevan.starsprout.ui.games

internal data class SentencePuzzle(
    val image: String,
    val prompt: String,
    val answer: List<String>,
    val choices: List<String>
)
