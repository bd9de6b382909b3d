/*
 * Describes one video shelf entry with its text, emoji, card colors, and video ids for YouTube and
 * Bilibili.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.graphics.Color

internal data class VideoShelfItem(
    val id: String,
    val title: String,
    val tag: String,
    val description: String,
    val emoji: String,
    val youtubeID: String,
    val bilibiliBVID: String,
    val colors: List<Color>
)
