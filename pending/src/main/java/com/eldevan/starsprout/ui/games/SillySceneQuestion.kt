package com.eldevan.starsprout.ui.games

import androidx.compose.ui.graphics.Color

/**
 * As a data class, equality compares items and colors element by element, in order.
 */
data class SillySceneQuestion(
    val title: String,
    val items: List<SceneObject>,
    val oddIndex: Int,
    val explanation: String,
    val colors: List<Color>,
)
