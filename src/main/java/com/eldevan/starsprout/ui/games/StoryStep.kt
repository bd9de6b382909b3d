/*
 * Holds one story step; StoryPuzzle finds steps by id and falls back to the first step.
 */
package com.eldevan.starsprout.ui.games

internal data class StoryStep(val id: String, val icon: String, val caption: String)
