package com.eldevan.starsprout.ui.games

/**
 * A data class, so equality compares items, missing and choices.
 */
internal data class MissingRound(val items: List<String>, val missing: Int, val choices: List<String>)
