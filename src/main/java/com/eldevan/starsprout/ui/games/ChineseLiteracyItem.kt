/*
 * Immutable value pairing a Chinese character with its pinyin and an emoji.
 */
package com.eldevan.starsprout.ui.games

data class ChineseLiteracyItem(
    val character: String,
    val pinyin: String,
    val emoji: String,
)
