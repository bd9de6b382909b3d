package com.eldevan.starsprout.ui.games

/**
 * A grid cell addressed by row and column, like MazeDir offsets.
 */
private data class MazePoint(val row: Int, val column: Int)
