package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// State accessors for the English listening game.

private fun getRound(round: MutableIntState): Int = round.intValue

private fun setRound(round: MutableIntState, value: Int) {
    round.intValue = value
}

private fun getCorrect(correct: MutableIntState): Int = correct.intValue

private fun setCorrect(correct: MutableIntState, value: Int) {
    correct.intValue = value
}

private fun setFirstTryCorrect(firstTryCorrect: MutableIntState, value: Int) {
    firstTryCorrect.intValue = value
}

private fun getFirstTryCorrect(firstTryCorrect: MutableIntState): Int = firstTryCorrect.intValue

private fun getRoundHadMistake(roundHadMistake: MutableState<Boolean>): Boolean = roundHadMistake.value

private fun setRoundHadMistake(roundHadMistake: MutableState<Boolean>, value: Boolean) {
    roundHadMistake.value = value
}

private fun getFeedback(feedback: MutableState<String>): String = feedback.value

private fun setFeedback(feedback: MutableState<String>, value: String) {
    feedback.value = value
}

private fun getLocked(locked: MutableState<Boolean>): Boolean = locked.value

private fun setLocked(locked: MutableState<Boolean>, value: Boolean) {
    locked.value = value
}

private fun getWrongAttempt(wrongAttempt: MutableIntState): Int = wrongAttempt.intValue

private fun setWrongAttempt(wrongAttempt: MutableIntState, value: Int) {
    wrongAttempt.intValue = value
}

private fun speakQuestion(speaker: GameSpeaker, question: ListenQuestion) {
    // The spoken prompt is the question's word prefixed with "Find the ".
    speaker.speak("Find the " + question.word)
}

// Runs when a listening choice is tapped: a right answer locks the round, a wrong one marks it.
private fun onChoiceClicked(
    choice: ListenChoice,
    question: ListenQuestion,
    speaker: GameSpeaker,
    correct: MutableIntState,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    locked: MutableState<Boolean>,
    wrongAttempt: MutableIntState,
) {
    // A match is exact, case-sensitive string equality on word, so choices differing only in case
    // or spacing count as wrong.
    if (choice.word == question.word) {
        setCorrect(correct, getCorrect(correct) + 1)
        // A round with an earlier wrong tap still adds to correct but never to firstTryCorrect.
        if (!getRoundHadMistake(roundHadMistake)) {
            setFirstTryCorrect(firstTryCorrect, getFirstTryCorrect(firstTryCorrect) + 1)
        }
        setFeedback(feedback, "Yes! " + question.word)
        // This function does not read locked, so it runs the same whether or not the round is
        // already locked.
        setLocked(locked, true)
        speaker.wonderful()
    } else {
        setRoundHadMistake(roundHadMistake, true)
        // This counts every wrong tap, while roundHadMistake only records that at least one
        // happened.
        setWrongAttempt(wrongAttempt, getWrongAttempt(wrongAttempt) + 1)
        setFeedback(feedback, "再听一次，慢慢来")
        speaker.oops()
    }
}
