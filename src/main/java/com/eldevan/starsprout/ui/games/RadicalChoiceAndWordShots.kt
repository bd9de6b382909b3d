/*
 * Checks picks in a radical-combining game and builds the question list for a word-shooting game.
 * The private extension properties only rename the value of the caller's Compose state holders, so
 * handleRadicalChoice updates the caller's score, lock and feedback state directly.
 * wordShotQuestions makes one question per English entry and appends them after
 * featuredWordShotQuestions.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private var MutableIntState.round: Int
    get() = intValue
    set(value) { this.intValue = value }

private var MutableIntState.firstTryCorrect: Int
    get() = intValue
    set(value) { this.intValue = value }

private var MutableState<Boolean>.roundHadMistake: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.locked: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.feedback: String
    get() = value
    set(value) { this.value = value }

private var MutableIntState.wrongAttempt: Int
    get() = intValue
    set(value) { this.intValue = value }

private fun handleRadicalChoice(
    choice: String,
    question: RadicalQuestion,
    speaker: GameSpeaker,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    locked: MutableState<Boolean>,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState
) {
    if (choice == question.answer) {
        // A pick counts as first-try only while the mistake flag is false; nothing here clears
        // that flag, so the caller must reset it each round.
        if (!roundHadMistake.roundHadMistake) firstTryCorrect.firstTryCorrect += 1
        locked.locked = true
        feedback.feedback = "拼出“$choice”啦！${question.parts.joinToString(" + ")} = $choice"
        speaker.wonderful()
    } else {
        // A wrong pick marks the round and bumps wrongAttempt but leaves locked untouched, so the
        // player can keep choosing.
        roundHadMistake.roundHadMistake = true
        wrongAttempt.wrongAttempt += 1
        feedback.feedback = "再把两边的部件合在一起看看"
        speaker.oops()
    }
}

internal fun speakRadicalChoice(speaker: GameSpeaker, choice: String) {
    speaker.speakChinesePronunciation(LearningContentRepository.pronunciationText(choice), choice)
}

/**
 * Each pair is read as (emoji, word), in order.
 */
internal fun wordShot(answer: String, vararg choices: Pair<String, String>): WordShotQuestion =
    WordShotQuestion(answer, choices.map { WordShotChoice(it.first, it.second) })

internal fun wordShotQuestions(content: LearningContentSet): List<WordShotQuestion> {
    val localQuestions = content.english.indices.map { startIndex ->
        // Fixed offsets spread the choices across the word list; the first one is the answer.
        val offsets = listOf(0, 53, 191, 347, 613, 809)
        // Indices wrap modulo the list size: with 1000 words and startIndex 900, offset 191 picks
        // index 91. Lists shorter than the offsets can repeat words.
        val choices = offsets
            .map { offset -> content.english[(startIndex + offset) % content.english.size] }
            .map { WordShotChoice(it.emoji, it.word) }
        // Rotate the choices so the answer does not always sit in the same slot.
        val targetOffset = startIndex % choices.size
        WordShotQuestion(
            choices.first().word,
            choices.drop(targetOffset) + choices.take(targetOffset)
        )
    }
    return featuredWordShotQuestions + localQuestions
}
