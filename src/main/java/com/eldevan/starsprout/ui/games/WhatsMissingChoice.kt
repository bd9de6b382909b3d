/*
 * Checks a tapped choice against the hidden item of a what's-missing round and updates shared
 * Compose state cells through thin get/set wrappers. A correct pick adds a first-try point only
 * when the round had no earlier mistake, sets the success message, sets locked and calls
 * speaker.wonderful(). A wrong pick flags the round, raises the wrong-attempt count, sets a hint
 * and calls speaker.oops().
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Helpers that read and write the game's state cells, and the answer handler for the missing-item round.

private fun getRound(round: MutableIntState): Int = round.intValue
/**
 * Each wrapper only reads or assigns value or intValue, so a write notifies Compose exactly as a
 * direct assignment would.
 */
private fun setRound(round: MutableIntState, value: Int) { round.intValue = value }
private fun getShowingAll(showingAll: MutableState<Boolean>): Boolean = showingAll.value
private fun setShowingAll(showingAll: MutableState<Boolean>, value: Boolean) { showingAll.value = value }
private fun getFirstTryCorrect(firstTryCorrect: MutableIntState): Int = firstTryCorrect.intValue
private fun setFirstTryCorrect(firstTryCorrect: MutableIntState, value: Int) { firstTryCorrect.intValue = value }
private fun getRoundHadMistake(roundHadMistake: MutableState<Boolean>): Boolean = roundHadMistake.value
private fun setRoundHadMistake(roundHadMistake: MutableState<Boolean>, value: Boolean) { roundHadMistake.value = value }
private fun getLocked(locked: MutableState<Boolean>): Boolean = locked.value
private fun setLocked(locked: MutableState<Boolean>, value: Boolean) { locked.value = value }
private fun getFeedback(feedback: MutableState<String>): String = feedback.value
private fun setFeedback(feedback: MutableState<String>, value: String) { feedback.value = value }
private fun getWrongAttempt(wrongAttempt: MutableIntState): Int = wrongAttempt.intValue
private fun setWrongAttempt(wrongAttempt: MutableIntState, value: Int) { wrongAttempt.intValue = value }

/**
 * roundHadMistake is only ever set true here, so one wrong tap then the right one leaves
 * firstTryCorrect unchanged and wrongAttempt at 1.
 */
private fun onWhatsMissingChoice(
    choice: String, current: MissingRound, speaker: GameSpeaker,
    roundHadMistake: MutableState<Boolean>, firstTryCorrect: MutableIntState,
    feedback: MutableState<String>, locked: MutableState<Boolean>, wrongAttempt: MutableIntState
) {
    // current.missing indexes current.items, so an out-of-range index throws.
    if (choice == current.items[current.missing]) {
        // The flag is read before any write, so a mistake earlier in the same round blocks the
        // credit.
        if (!getRoundHadMistake(roundHadMistake)) setFirstTryCorrect(firstTryCorrect, getFirstTryCorrect(firstTryCorrect) + 1)
        setFeedback(feedback, "对了，你记得真清楚！")
        setLocked(locked, true)
        speaker.wonderful()
    } else { setRoundHadMistake(roundHadMistake, true); setWrongAttempt(wrongAttempt, getWrongAttempt(wrongAttempt) + 1); setFeedback(feedback, "想一想刚才那排朋友"); speaker.oops() }
}
