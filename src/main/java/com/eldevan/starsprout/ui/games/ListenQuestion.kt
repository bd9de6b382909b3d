/*
 * Pairs a word with its choice list; equality compares both.
 */
package com.eldevan.starsprout.ui.games

internal data class ListenQuestion(val word: String, val choices: List<ListenChoice>)
