/*
 * Question text with its integer answer and list of integer choices.
 */
package com.eldevan.starsprout.ui.games

data class MathQuestion(val text: String, val answer: Int, val choices: List<Int>)
