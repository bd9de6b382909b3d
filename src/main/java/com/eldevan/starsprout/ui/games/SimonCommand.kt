/*
 * Holds two prompt strings, english and chinese, with the SimonDirection that answers them.
 */
package com.eldevan.starsprout.ui.games

data class SimonCommand(val english: String, val chinese: String, val answer: SimonDirection)
