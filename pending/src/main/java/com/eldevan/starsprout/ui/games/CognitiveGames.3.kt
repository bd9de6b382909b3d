package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private fun readRound(round: MutableIntState): Int = round.intValue

private fun writeRound(round: MutableIntState, value: Int) { round.intValue = value }

private fun readFirstTryCorrect(firstTryCorrect: MutableIntState): Int = firstTryCorrect.intValue

private fun writeFirstTryCorrect(firstTryCorrect: MutableIntState, value: Int) { firstTryCorrect.intValue = value }

private fun readRoundHadMistake(roundHadMistake: MutableState<Boolean>): Boolean = roundHadMistake.value

private fun writeRoundHadMistake(roundHadMistake: MutableState<Boolean>, value: Boolean) { roundHadMistake.value = value }

private fun readSelected(selected: MutableState<String>): String = selected.value

private fun writeSelected(selected: MutableState<String>, value: String) { selected.value = value }

private fun readLocked(locked: MutableState<Boolean>): Boolean = locked.value

private fun writeLocked(locked: MutableState<Boolean>, value: Boolean) { locked.value = value }

private fun readWrongAttempt(wrongAttempt: MutableIntState): Int = wrongAttempt.intValue

private fun writeWrongAttempt(wrongAttempt: MutableIntState, value: Int) { wrongAttempt.intValue = value }

private fun readFeedback(feedback: MutableState<String>): String = feedback.value

private fun writeFeedback(feedback: MutableState<String>, value: String) { feedback.value = value }

// Handles a tapped answer: a correct one locks the round and counts as first-try
// only if no mistake was made earlier in the round.
private fun onChoice(
    choice: String,
    current: DetectiveCase,
    speaker: GameSpeaker,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    locked: MutableState<Boolean>,
    wrongAttempt: MutableIntState
) {
    // Recorded before the check, so the tapped option is stored as selected whether it is right or
    // wrong.
    writeSelected(selected, choice)
    if (choice == current.answer) {
        // Counts only if no wrong tap came earlier in this round. This function never reads
        // locked, so callers must not pass taps after it is set.
        if (!readRoundHadMistake(roundHadMistake)) writeFirstTryCorrect(firstTryCorrect, readFirstTryCorrect(firstTryCorrect) + 1)
        writeFeedback(feedback, "破案啦！答案是 $choice")
        writeLocked(locked, true)
        speaker.wonderful()
    } else {
        // Set on any wrong tap and never cleared here, so a later correct tap in the same round is
        // not first-try.
        writeRoundHadMistake(roundHadMistake, true)
        // Counts every wrong tap, not rounds: three wrong taps before solving one case add three.
        writeWrongAttempt(wrongAttempt, readWrongAttempt(wrongAttempt) + 1)
        writeFeedback(feedback, "再读一遍线索，别着急")
        speaker.oops()
    }
}
