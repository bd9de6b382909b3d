package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Handles a tap on one object of the silly scene: the odd one ends the round, any other counts as a mistake.
internal fun SillySceneQuestion.onOptionClicked(
    index: Int,
    item: SceneObject,
    speaker: GameSpeaker,
    selectedIndex: MutableState<Int?>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    locked: MutableState<Boolean>,
    wrongAttempt: MutableIntState
) {
    selectedIndex.value = index
    if (index == sillyIndex) {
        // Counts only when no wrong tap came earlier this round, so finding the odd one after a
        // mistake adds nothing.
        if (!roundHadMistake.value) firstTryCorrect.intValue += 1
        feedback.value = "发现啦！${item.name}不应该在这里"
        locked.value = true
        speaker.wonderful()
    } else {
        // Stays set for the rest of the round, keeping a later correct tap out of the first-try
        // count.
        roundHadMistake.value = true
        wrongAttempt.intValue += 1
        feedback.value = "它在这里很正常，再看看别的"
        speaker.oops()
    }
}

// Builds a sound question from (first, second) pairs, one SoundAnimal per pair.
internal fun soundQuestion(answer: String, sound: String, fact: String, vararg animals: Pair<String, String>) =
    AnimalSoundQuestion(answer, sound, fact, animals.map { SoundAnimal(it.first, it.second) })
