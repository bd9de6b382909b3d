package com.eldevan.starsprout.ui.games

internal data class StoryPuzzle(
    val title: String,
    val prompt: String,
    val steps: List<StoryStep>,
    val choices: List<String>
) {
    /**
     * An unknown id falls back to the first step, and an empty steps list throws
     * NoSuchElementException.
     */
    fun step(id: String): StoryStep = steps.firstOrNull { it.id == id } ?: steps.first()
}
