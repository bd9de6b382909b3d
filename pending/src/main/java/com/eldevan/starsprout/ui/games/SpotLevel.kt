package com.eldevan.starsprout.ui.games

import androidx.compose.ui.graphics.Color

/**
 * Data-class equality compares all five fields, including the decorations and spots lists.
 */
internal data class SpotLevel(
    val title: String,
    val instruction: String,
    val colors: List<Color>,
    val decorations: List<SpotToken>,
    val spots: List<SpotItem>
)
