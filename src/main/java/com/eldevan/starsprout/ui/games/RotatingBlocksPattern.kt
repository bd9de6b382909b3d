/*
 * Names a start and a target integer pattern.
 */
package com.eldevan.starsprout.ui.games

data class RotatingBlocksPattern(val name: String, val targetPattern: List<Int>, val startPattern: List<Int>) {
    /**
     * Both getters return the constructor lists themselves, not copies.
     */
    val target: List<Int> get() = targetPattern
    val start: List<Int> get() = startPattern
}
