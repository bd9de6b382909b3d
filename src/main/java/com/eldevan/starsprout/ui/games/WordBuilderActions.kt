/*
 * Handles the actions of a word-building round: reading the target word aloud, launching a speech
 * recognizer for it, and judging letters tapped from a pool. Tapped pool ids build up in shared
 * selection state. Once that state reaches the word's length, the round is judged and the shared
 * counters and flags are updated.
 */
package com.eldevan.starsprout.ui.games

import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private fun speak(speaker: GameSpeaker, current: BasicEnglishWord) {
    speaker.readQuestion(current.word)
}

private fun launchSpeechRecognition(
    rowScope: RowScope,
    current: BasicEnglishWord,
    recognizer: ManagedActivityResultLauncher<Intent, ActivityResult>,
    feedback: MutableState<String>,
) {
    // Uses the free-form model with US English; the prompt embeds the current word.
    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
        putExtra(RecognizerIntent.EXTRA_PROMPT, "\u8bf7\u8bf4\uff1a${current.word}")
    }
    // A launch exception is caught, so only the feedback text changes and spelling can go on.
    runCatching { recognizer.launch(intent) }
        .onFailure {
            // 无法启动语音识别时只给出提示，拼词可以继续。
            feedback.value = "\u672c\u8bbe\u5907\u6ca1\u6709\u8bed\u97f3\u8bc6\u522b\u670d\u52a1\uff0c\u53ef\u4ee5\u7ee7\u7eed\u62fc\u8bcd"
        }
}

private fun onPieceTapped(
    piece: Pair<Int, Char>,
    current: BasicEnglishWord,
    speaker: GameSpeaker,
    selected: MutableState<List<Int>>,
    pool: List<Pair<Int, Char>>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    locked: MutableState<Boolean>,
    wrongAttempt: MutableIntState,
) {
    // The selection stores pool ids rather than letters, so the same letter appearing twice in the
    // pool stays distinguishable.
    val newSelection = selected.value + piece.first
    selected.value = newSelection
    // Check the word once every letter slot has been filled.
    if (newSelection.size == current.word.length) {
        // Each id is mapped back to its pool letter. For example, pool (0,'t'), (1,'a'), (2,'c')
        // with selection [2,1,0] builds "cat". first throws if an id is absent from the pool.
        val built = newSelection.joinToString("") { id -> pool.first { it.first == id }.second.toString() }
        if (built.equals(current.word, ignoreCase = true)) {
            // The first-try counter rises only if no wrong full attempt happened earlier this
            // round.
            if (!roundHadMistake.value) firstTryCorrect.intValue += 1
            feedback.value = "\u62fc\u5bf9\u5566\uff0c\u771f\u68d2\uff01"
            locked.value = true
            speaker.wonderful()
        } else {
            // The flag stays set after the selection is cleared, so a later correct spelling in
            // this round is not counted as first try.
            roundHadMistake.value = true
            feedback.value = "\u5dee\u4e00\u70b9\uff0c\u6362\u4e2a\u987a\u5e8f\u8bd5\u8bd5"
            wrongAttempt.intValue += 1
            speaker.oops()
            selected.value = emptyList()
        }
    }
}
