/*
 * Holds one multiple-choice round; the storybook reader also uses these as book pages.
 */
package com.eldevan.starsprout.ui.games

data class FinalChoiceRound(
    val scene: String,
    val caption: String,
    val prompt: String,
    val answer: String,
    val choices: List<String>,
    val artKey: String? = null,
)
