package com.eldevan.starsprout.ui.games

/**
 * File-private; equal only when image, answer and every choice match.
 */
private data class PictureWordQuestion(val image: String, val answer: String, val choices: List<String>)
