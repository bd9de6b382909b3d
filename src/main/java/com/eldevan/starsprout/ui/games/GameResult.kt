/*
 * Holds a game's final score and star count, as built by resultFromFirstTries.
 */
package com.eldevan.starsprout.ui.games

data class GameResult(
    val score: Int,
    val stars: Int,
)
