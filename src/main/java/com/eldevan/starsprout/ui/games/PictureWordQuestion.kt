package com.eldevan.starsprout.ui.games

/**
 * Equal only when image, answer and every choice match.
 */
internal data class PictureWordQuestion(val image: String, val answer: String, val choices: List<String>)
