/*
 * Pairs an English word with an emoji and an optional Chinese translation.
 */
package com.eldevan.starsprout.ui.games

data class BasicEnglishWord(val word: String, val emoji: String, val chinese: String = "")
