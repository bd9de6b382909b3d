package com.eldevan.starsprout.ui.games

internal data class StoryPuzzle(
    val name: String,
    val description: String,
    val steps: List<StoryStep>,
    val choices: List<String>
) {
    /**
     * An unknown id falls back to the first step, and an empty steps list throws
     * NoSuchElementException.
     */
    fun step(id: String): StoryStep = steps.firstOrNull { it.id == id } ?: steps.first()

    /** The step's place in the story, counted from 0; -1 for an unknown id. */
    fun position(id: String): Int = steps.indexOfFirst { it.id == id }
}
