/*
 * Bundles an answer string with its emoji, clue, fact and list of choice strings.
 */
package com.eldevan.starsprout.ui.games

data class SpaceQuestion(
    val answer: String,
    val emoji: String,
    val clue: String,
    val fact: String,
    val choices: List<String>,
)
