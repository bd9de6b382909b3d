/*
 * Pairs an emoji with a word; equality compares both fields.
 */
package com.eldevan.starsprout.ui.games

internal data class ListenChoice(val emoji: String, val word: String)
