/*
 * Holds a number string together with the list of choices offered for it.
 */
package com.eldevan.starsprout.ui.games

internal data class FlashNumberQuestion(
    val number: String,
    val choices: List<String>,
)
