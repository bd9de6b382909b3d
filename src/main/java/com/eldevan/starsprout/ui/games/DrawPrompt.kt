/*
 * Holds a drawing prompt's English and Chinese words, emoji and hint text.
 */
package com.eldevan.starsprout.ui.games

internal data class DrawPrompt(val english: String, val chinese: String, val emoji: String, val hint: String)
