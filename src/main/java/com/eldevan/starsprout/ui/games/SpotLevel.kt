package com.eldevan.starsprout.ui.games

import androidx.compose.ui.graphics.Color

/**
 * Data-class equality compares all five fields, including the background and spots lists.
 */
internal data class SpotLevel(
    val name: String,
    val subtitle: String,
    val sky: List<Color>,
    val background: List<SpotToken>,
    val spots: List<SpotItem>
) {
    /** A spot's id is its index in spots. */
    val spotIds: List<Int> get() = spots.indices.toList()
}
