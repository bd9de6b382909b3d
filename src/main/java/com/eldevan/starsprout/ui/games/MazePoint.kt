/*
 * Grid row and column pair; col is a read-only alias for column.
 */
package com.eldevan.starsprout.ui.games

internal data class MazePoint(val row: Int, val column: Int) {
    val col get() = column
}
