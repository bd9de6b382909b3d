/*
 * Handles a letter pick in the phonics train game by updating Compose state holders, and builds
 * picture-word questions from literacy items. Each read/write helper wraps one MutableState or
 * MutableIntState. phonicsTrainChoose uses these helpers to either lock the round and count a
 * first-try success, or mark a mistake and bump the wrong-attempt count, with feedback text and
 * speech in both cases. phonicsTrainChooseAction binds one letter into a no-argument lambda. The
 * locked and roundHadMistake flags carry across calls, and nothing shown here resets them.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private fun readRound(round: MutableIntState): Int = round.intValue

private fun writeRound(round: MutableIntState, value: Int) {
    round.intValue = value
}

private fun readSelected(selected: MutableState<String>): String = selected.value

private fun writeSelected(selected: MutableState<String>, value: String) {
    selected.value = value
}

private fun writeFirstTryCorrect(firstTryCorrect: MutableIntState, value: Int) {
    firstTryCorrect.intValue = value
}

private fun readFirstTryCorrect(firstTryCorrect: MutableIntState): Int = firstTryCorrect.intValue

private fun readRoundHadMistake(roundHadMistake: MutableState<Boolean>): Boolean = roundHadMistake.value

private fun writeRoundHadMistake(roundHadMistake: MutableState<Boolean>, value: Boolean) {
    roundHadMistake.value = value
}

private fun readLocked(locked: MutableState<Boolean>): Boolean = locked.value

private fun writeLocked(locked: MutableState<Boolean>, value: Boolean) {
    locked.value = value
}

private fun readWrongAttempt(wrongAttempt: MutableIntState): Int = wrongAttempt.intValue

private fun writeWrongAttempt(wrongAttempt: MutableIntState, value: Int) {
    wrongAttempt.intValue = value
}

private fun readFeedback(feedback: MutableState<String>): String = feedback.value

private fun writeFeedback(feedback: MutableState<String>, value: String) {
    feedback.value = value
}

private fun phonicsTrainChoose(
    current: PhonicsTrainQuestion,
    speaker: GameSpeaker,
    locked: MutableState<Boolean>,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState,
    letter: String
) {
    // Once a correct pick locks the round, later picks change nothing, not even selected.
    if (readLocked(locked)) return
    // The pick is recorded whether it is right or wrong.
    writeSelected(selected, letter)
    if (letter == current.answer) {
        // Only rounds answered without any mistake count as first-try correct.
        if (!readRoundHadMistake(roundHadMistake)) {
            writeFirstTryCorrect(firstTryCorrect, readFirstTryCorrect(firstTryCorrect) + 1)
        }
        // Locking comes after the first-try check, so a correct pick is counted once.
        writeLocked(locked, true)
        writeFeedback(feedback, "${letter.uppercase()} 的声音对啦，列车开动！")
        speaker.wonderful()
    } else {
        writeRoundHadMistake(roundHadMistake, true)
        // Every wrong pick adds one. For example, two wrong taps and then the right one raise
        // wrongAttempt by 2 and leave firstTryCorrect unchanged.
        writeWrongAttempt(wrongAttempt, readWrongAttempt(wrongAttempt) + 1)
        writeFeedback(feedback, "Oops，再听听 ${current.word.replaceFirstChar { it.uppercase() }} 的第一个声音")
        speaker.oops()
    }
}

/**
 * The arguments are captured when the lambda is made, while the state values are read only when it
 * runs.
 */
private fun phonicsTrainChooseAction(
    letter: String,
    current: PhonicsTrainQuestion,
    speaker: GameSpeaker,
    locked: MutableState<Boolean>,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState,
): () -> Unit = {
    phonicsTrainChoose(
        current,
        speaker,
        locked,
        selected,
        roundHadMistake,
        firstTryCorrect,
        feedback,
        wrongAttempt,
        letter
    )
}

/**
 * Produces one question per item in the same order, and the index tells the repository whose
 * choices to build.
 */
internal fun generatedPictureWordQuestions(items: List<ChineseLiteracyItem>): List<PictureWordQuestion> =
    items.indices.map { index ->
        val item = items[index]
        // Drops the last choice that is not the answer, so three choices stay and the answer is
        // always among them.
        val choices = LearningContentRepository.literacyChoices(items, index)
        // Example: choices [A, B, C, D] with answer B removes D, giving [A, B, C]. If no choice
        // differs from the character, last throws NoSuchElementException.
        PictureWordQuestion(item.emoji, item.character, choices - choices.last { it != item.character })
    }
