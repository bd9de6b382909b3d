package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

// Handles a picked word in the picture word game. A right pick locks the round and counts as a
// first-try win when the round had no mistake; a wrong pick marks the round and counts the attempt.
private fun pictureWordChoose(
    current: PictureWordQuestion,
    speaker: GameSpeaker,
    lockedState: MutableState<Boolean>,
    selectedState: MutableState<String>,
    roundHadMistakeState: MutableState<Boolean>,
    firstTryCorrectState: MutableIntState,
    feedbackState: MutableState<String>,
    wrongAttemptState: MutableIntState,
    choice: String,
) {
    // These delegates write straight through to the caller's state holders.
    var locked by lockedState
    var selected by selectedState
    var roundHadMistake by roundHadMistakeState
    var firstTryCorrect by firstTryCorrectState
    var feedback by feedbackState
    var wrongAttempt by wrongAttemptState

    // After a right pick locks the round, further taps are ignored, so firstTryCorrect rises at
    // most once per round.
    if (locked) return
    selected = choice
    if (choice == current.answer) {
        if (!roundHadMistake) firstTryCorrect += 1
        locked = true
        feedback = "答对啦，就是“$choice”！"
        speaker.wonderful()
    } else {
        // This flag stops a later right pick in the same round from counting as a first-try win.
        roundHadMistake = true
        wrongAttempt += 1
        feedback = "Oops，再仔细看看图片"
        speaker.oops()
    }
}
