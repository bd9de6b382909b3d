/*
 * Helpers for a Chinese character matching round: one speaks the question prompt with the target
 * character's pronunciation, one scores a tapped choice, and one reads a choice aloud. The scoring
 * helper writes through delegated properties, so the caller's Compose state holders change
 * directly.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/**
 * The fixed prompt and the character's pronunciation text go to the speaker as one concatenated
 * string.
 */
private fun speakChineseQuestion(speaker: GameSpeaker, current: ChineseLiteracyItem) {
    speaker.speakChinesePronunciation("请听题，请选择这个读音对应的汉字。" + LearningContentRepository.pronunciationText(current.character))
}

// Handles a tapped answer in the Chinese matching game and updates the game state.
private fun chineseMatchChoice(choice: String, current: ChineseLiteracyItem, speaker: GameSpeaker, correctState: MutableIntState, roundHadMistakeState: MutableState<Boolean>, firstTryCorrectState: MutableIntState, lockedState: MutableState<Boolean>, feedbackState: MutableState<String>, wrongAttemptState: MutableIntState) {
        var correct by correctState
        var roundHadMistake by roundHadMistakeState
        var firstTryCorrect by firstTryCorrectState
        var locked by lockedState
        var feedback by feedbackState
        var wrongAttempt by wrongAttemptState
        // A choice counts as right only when it equals current.character exactly; a miss never
        // touches locked.
        if (choice == current.character) {
            correct += 1
            // Only rounds still free of a mistake add to firstTryCorrect, so a wrong tap followed
            // by a right one raises correct but not firstTryCorrect; roundHadMistake is not reset
            // here.
            if (!roundHadMistake) firstTryCorrect += 1
            locked = true
            feedback = "就是“$choice”！读作 ${current.pinyin}"
            speaker.wonderful()
        } else {
            roundHadMistake = true
            wrongAttempt += 1
            feedback = "再看看图片，慢慢来"
            speaker.oops()
        }
    }

/**
 * Unlike the question, the choice string is also passed on as a second argument.
 */
private fun chineseMatchChoiceSpeak(speaker: GameSpeaker, choice: String) {
        speaker.speakChinesePronunciation(LearningContentRepository.pronunciationText(choice), choice)
    }
