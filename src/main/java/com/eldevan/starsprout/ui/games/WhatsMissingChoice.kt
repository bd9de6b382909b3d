package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Helpers that read and write the game's state cells, and the answer handler for the missing-item round.

private fun getRound(roundDelegate: MutableIntState): Int = roundDelegate.intValue
/**
 * Writes go through Compose state cells, so composables reading them recompose.
 */
private fun setRound(roundDelegate: MutableIntState, value: Int) { roundDelegate.intValue = value }
private fun getShowingAll(showingAllDelegate: MutableState<Boolean>): Boolean = showingAllDelegate.value
private fun setShowingAll(showingAllDelegate: MutableState<Boolean>, value: Boolean) { showingAllDelegate.value = value }
private fun getFirstTryCorrect(firstTryCorrectDelegate: MutableIntState): Int = firstTryCorrectDelegate.intValue
private fun setFirstTryCorrect(firstTryCorrectDelegate: MutableIntState, value: Int) { firstTryCorrectDelegate.intValue = value }
private fun getRoundHadMistake(roundHadMistakeDelegate: MutableState<Boolean>): Boolean = roundHadMistakeDelegate.value
private fun setRoundHadMistake(roundHadMistakeDelegate: MutableState<Boolean>, value: Boolean) { roundHadMistakeDelegate.value = value }
private fun getLocked(lockedDelegate: MutableState<Boolean>): Boolean = lockedDelegate.value
private fun setLocked(lockedDelegate: MutableState<Boolean>, value: Boolean) { lockedDelegate.value = value }
private fun getFeedback(feedbackDelegate: MutableState<String>): String = feedbackDelegate.value
private fun setFeedback(feedbackDelegate: MutableState<String>, value: String) { feedbackDelegate.value = value }
private fun getWrongAttempt(wrongAttemptDelegate: MutableIntState): Int = wrongAttemptDelegate.intValue
private fun setWrongAttempt(wrongAttemptDelegate: MutableIntState, value: Int) { wrongAttemptDelegate.intValue = value }

/**
 * Handles one tap in the missing-item round. A right tap locks the round.
 */
private fun onWhatsMissingChoice(
    choice: String, current: MissingRound, speaker: GameSpeaker,
    roundHadMistakeDelegate: MutableState<Boolean>, firstTryCorrectDelegate: MutableIntState,
    feedbackDelegate: MutableState<String>, lockedDelegate: MutableState<Boolean>, wrongAttemptDelegate: MutableIntState
) {
    // The answer is the entry of items at index missing, so missing must be a valid index or this
    // throws. A wrong tap flags the round, counts the miss and leaves it open.
    if (choice == current.items[current.missing]) {
        // Counts a first-try win only when no wrong tap came earlier in this round. The mistake
        // flag is never cleared here, so it must be reset when a new round starts.
        if (!getRoundHadMistake(roundHadMistakeDelegate)) setFirstTryCorrect(firstTryCorrectDelegate, getFirstTryCorrect(firstTryCorrectDelegate) + 1)
        setFeedback(feedbackDelegate, "对了，你记得真清楚！")
        setLocked(lockedDelegate, true)
        speaker.wonderful()
    } else { setRoundHadMistake(roundHadMistakeDelegate, true); setWrongAttempt(wrongAttemptDelegate, getWrongAttempt(wrongAttemptDelegate) + 1); setFeedback(feedbackDelegate, "想一想刚才那排朋友"); speaker.oops() }
}
