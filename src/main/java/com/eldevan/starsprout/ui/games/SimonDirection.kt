/*
 * Defines four directions, each pairing an arrow symbol with a Chinese character label.
 */
package com.eldevan.starsprout.ui.games

enum class SimonDirection(val arrow: String, val chinese: String) {
    LEFT("←", "左"),
    RIGHT("→", "右"),
    UP("↑", "上"),
    DOWN("↓", "下"),
}
