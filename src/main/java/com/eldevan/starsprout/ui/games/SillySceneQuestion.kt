package com.eldevan.starsprout.ui.games

import androidx.compose.ui.graphics.Color

/**
 * As a data class, equality compares objects and gradient element by element, in order.
 */
data class SillySceneQuestion(
    val title: String,
    val objects: List<SceneObject>,
    val sillyIndex: Int,
    val explanation: String,
    val gradient: List<Color>,
)
