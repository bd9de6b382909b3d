/*
 * Pairs an emoji with its word as one selectable option.
 */
package com.eldevan.starsprout.ui.games

data class WordShotChoice(val emoji: String, val word: String)
