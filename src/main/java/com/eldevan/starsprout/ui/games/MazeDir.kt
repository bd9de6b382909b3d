package com.eldevan.starsprout.ui.games

/**
 * Bits are distinct powers of two so they combine into masks. Row grows downward.
 */
enum class MazeDir(val bit: Int, val row: Int, val column: Int, val arrow: String, val label: String) {
    UP(1, -1, 0, "↑", "上"),
    RIGHT(2, 0, 1, "→", "右"),
    DOWN(4, 1, 0, "↓", "下"),
    LEFT(8, 0, -1, "←", "左");

    // The names the forest maze uses for label and bit.
    val chinese get() = label
    val wall get() = bit

    val opposite: MazeDir
        get() = when (this) {
            UP -> DOWN
            RIGHT -> LEFT
            DOWN -> UP
            LEFT -> RIGHT
        }
}
