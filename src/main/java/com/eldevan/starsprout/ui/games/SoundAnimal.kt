/*
 * Pairs an emoji with a name, and data-class equality compares both fields.
 */
package com.eldevan.starsprout.ui.games

data class SoundAnimal(val emoji: String, val name: String)
