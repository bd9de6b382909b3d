/*
 * Handles a player's pick in a space-themed multiple-choice round by updating Compose state
 * holders that the caller owns and passes in. Each small read or write helper wraps exactly one
 * holder's value. onChoiceSelected stores the pick, then on a match locks the round, may count a
 * first-try success and speaks the question's fact in Simplified Chinese; otherwise it marks the
 * round as having a mistake. sceneObjects turns string pairs into SceneObject values.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.Locale

private fun readRound(round: MutableIntState): Int {
    return round.intValue
}

private fun writeRound(round: MutableIntState, value: Int) {
    round.intValue = value
}

private fun readFirstTryCorrect(firstTryCorrect: MutableIntState): Int {
    return firstTryCorrect.intValue
}

private fun writeFirstTryCorrect(firstTryCorrect: MutableIntState, value: Int) {
    firstTryCorrect.intValue = value
}

private fun writeRoundHadMistake(roundHadMistake: MutableState<Boolean>, value: Boolean) {
    roundHadMistake.value = value
}

private fun readRoundHadMistake(roundHadMistake: MutableState<Boolean>): Boolean {
    return roundHadMistake.value
}

private fun readSelected(selected: MutableState<String>): String {
    return selected.value
}

private fun writeSelected(selected: MutableState<String>, value: String) {
    selected.value = value
}

private fun readLocked(locked: MutableState<Boolean>): Boolean {
    return locked.value
}

private fun writeLocked(locked: MutableState<Boolean>, value: Boolean) {
    locked.value = value
}

private fun readFeedback(feedback: MutableState<String>): String {
    return feedback.value
}

private fun writeFeedback(feedback: MutableState<String>, value: String) {
    feedback.value = value
}

// A correct answer only counts as first-try when no wrong choice was made this round.
private fun onChoiceSelected(
    choice: String,
    current: SpaceQuestion,
    speaker: GameSpeaker,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    locked: MutableState<Boolean>,
    feedback: MutableState<String>
) {
    // The pick is stored before the check, so a wrong choice is also kept as the selection.
    writeSelected(selected, choice)
    if (choice == current.answer) {
        // Example: with no mistake and a count of 2, a correct pick makes it 3. After a wrong pick
        // the count stays at 2.
        if (!readRoundHadMistake(roundHadMistake)) writeFirstTryCorrect(
            firstTryCorrect,
            readFirstTryCorrect(firstTryCorrect) + 1
        )
        // Only a correct answer sets the lock. A wrong answer leaves it unchanged.
        writeLocked(locked, true)
        writeFeedback(feedback, "找到了！这就是$choice")
        speaker.speak(current.fact, Locale.SIMPLIFIED_CHINESE)
    } else {
        // Nothing in this code sets the flag back to false, so the caller has to reset it for each
        // new round.
        writeRoundHadMistake(roundHadMistake, true)
        writeFeedback(feedback, "再看看线索，宇航员不着急")
    }
}

/**
 * Each pair's first and second become the two constructor arguments in that order. The list keeps
 * the input order, and no arguments give an empty list.
 */
internal fun sceneObjects(vararg values: Pair<String, String>): List<SceneObject> {
    return values.map { SceneObject(it.first, it.second) }
}
