/*
 * Scores a pattern round and carves a rectangular maze by depth-first backtracking from the
 * top-left cell, returning one wall bitmask per cell.
 */
package com.eldevan.starsprout.ui.games

import java.util.Random

/**
 * A perfect first-try run gets a flat 96; otherwise, for example, 5 of 10 correct gives 39, plus 6
 * if any answer was right first time.
 */
fun patternScore(firstTryCorrect: Int, total: Int, correct: Int): Int =
    if (firstTryCorrect == total) 96
    else (correct.toDouble() / total * 78).toInt() + if (firstTryCorrect > 0) 6 else 0

// ── Maze Generation ─────────────────────────────────────────────────────────────

// Depth-first carving: every cell starts with all four walls set, and walls are
// cleared between the current cell and a random unvisited neighbour.
private fun generateMaze(rows: Int, columns: Int, random: Random): Array<IntArray> {
    val walls = Array(rows) { IntArray(columns) { 0b1111 } }
    // Each cell is entered once, so the passages form a tree.
    val visited = mutableSetOf(MazePoint(0, 0))
    val stack = mutableListOf(MazePoint(0, 0))
    while (stack.isNotEmpty()) {
        val current = stack.last()
        val options = MazeDir.entries.mapNotNull { dir ->
            val next = MazePoint(current.row + dir.row, current.column + dir.column)
            if (next.row in 0 until rows && next.column in 0 until columns && next !in visited) dir to next else null
        }
        if (options.isEmpty()) {
            // Dead end: backtrack to the previous cell.
            stack.removeAt(stack.lastIndex)
            continue
        }
        val (dir, next) = options[random.nextInt(options.size)]
        // Clearing the bit in both cells keeps the passage open from either side.
        walls[current.row][current.column] = walls[current.row][current.column] and dir.bit.inv()
        walls[next.row][next.column] = walls[next.row][next.column] and dir.opposite.bit.inv()
        visited.add(next)
        stack.add(next)
    }
    return walls
}
