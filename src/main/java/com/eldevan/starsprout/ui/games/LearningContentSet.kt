/*
 * Holds the English word list and Chinese literacy item list together.
 */
package com.eldevan.starsprout.ui.games

data class LearningContentSet(
    val english: List<BasicEnglishWord>,
    val chinese: List<ChineseLiteracyItem>,
)
