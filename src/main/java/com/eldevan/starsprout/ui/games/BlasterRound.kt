/*
 * Holds one round: a prompt, its answer and a list of targets.
 */
package com.eldevan.starsprout.ui.games

data class BlasterRound(val prompt: String, val answer: String, val targets: List<String>)
