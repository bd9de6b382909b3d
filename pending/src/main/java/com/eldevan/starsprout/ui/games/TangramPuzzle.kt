package com.eldevan.starsprout.ui.games

internal data class TangramPuzzle(
    val name: String,
    val animal: String,
    val clue: String,
    val pieces: List<String>,
    val missingIndex: Int,
    val choices: List<String>
) {
    /**
     * Read on every access, and throws if missingIndex is outside pieces.
     */
    val answer: String get() = pieces[missingIndex]
}
