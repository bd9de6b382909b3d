/*
 * Holds one animal sound question with its answer, sound, fact and choices.
 */
package com.eldevan.starsprout.ui.games

internal data class AnimalSoundQuestion(val answer: String, val sound: String, val fact: String, val choices: List<SoundAnimal>)
