/*
 * Scores one guess in a number flash round by writing into Compose state holders the caller passes
 * in. A correct guess locks the round and may raise the first-try tally. A wrong guess only marks
 * the round as having a mistake and leaves it open for another try. Nothing here clears the
 * mistake flag or the lock, so a new round depends on resetting them.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Small read and write helpers for the number flash game's state holders, and the choice handler
// that uses them to score a guess and set the feedback.

private fun readRound(round: MutableIntState): Int = round.intValue
private fun writeRound(round: MutableIntState, value: Int) { round.intValue = value }
private fun readFirstTryCorrect(firstTryCorrect: MutableIntState): Int = firstTryCorrect.intValue
private fun writeFirstTryCorrect(firstTryCorrect: MutableIntState, value: Int) { firstTryCorrect.intValue = value }
private fun readRoundHadMistake(roundHadMistake: MutableState<Boolean>): Boolean = roundHadMistake.value
private fun writeRoundHadMistake(roundHadMistake: MutableState<Boolean>, value: Boolean) { roundHadMistake.value = value }
private fun readShowingNumber(showingNumber: MutableState<Boolean>): Boolean = showingNumber.value
private fun writeShowingNumber(showingNumber: MutableState<Boolean>, value: Boolean) { showingNumber.value = value }
private fun readLocked(locked: MutableState<Boolean>): Boolean = locked.value
private fun writeLocked(locked: MutableState<Boolean>, value: Boolean) { locked.value = value }
private fun readSelected(selected: MutableState<String>): String = selected.value
private fun writeSelected(selected: MutableState<String>, value: String) { selected.value = value }
private fun readFeedback(feedback: MutableState<String>): String = feedback.value
private fun writeFeedback(feedback: MutableState<String>, value: String) { feedback.value = value }
private fun readFlashKey(flashKey: MutableIntState): Int = flashKey.intValue
private fun writeFlashKey(flashKey: MutableIntState, value: Int) { flashKey.intValue = value }

private fun onChoiceSelected(
    choice: String,
    current: FlashNumberQuestion,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    locked: MutableState<Boolean>,
) {
    // The choice is stored before it is checked, so a wrong pick is still shown as selected.
    writeSelected(selected, choice)
    // This is exact string equality, so "07" would not match a number of "7".
    if (choice == current.number) {
        // Only a round without any wrong guess counts as a first-try success.
        if (!readRoundHadMistake(roundHadMistake)) {
            // Guessing wrong and then right in one round gives feedback and a lock but no point.
            writeFirstTryCorrect(firstTryCorrect, readFirstTryCorrect(firstTryCorrect) + 1)
        }
        writeFeedback(feedback, "记住啦，就是 $choice！")
        // Only a correct guess locks the round.
        writeLocked(locked, true)
    } else {
        // The flag stays true for the rest of the round.
        writeRoundHadMistake(roundHadMistake, true)
        writeFeedback(feedback, "差一点，想想数字的顺序")
    }
}
