package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

// State readers and writers for the draw-and-guess game.

private fun currentStroke(current: MutableState<List<Offset>>): List<Offset> = current.value

private fun setCurrentStroke(current: MutableState<List<Offset>>, list: List<Offset>) {
    current.value = list
}

private fun brushColor(color: MutableState<Color>): Color = color.value

private fun setBrushColor(color: MutableState<Color>, paint: Color) {
    color.value = paint
}

private fun guessCount(guesses: MutableIntState): Int = guesses.intValue

private fun setGuessCount(guesses: MutableIntState, count: Int) {
    guesses.intValue = count
}

private fun feedbackText(feedback: MutableState<String>): String = feedback.value

private fun setFeedbackText(feedback: MutableState<String>, text: String) {
    feedback.value = text
}

private fun isGuessed(guessed: MutableState<Boolean>): Boolean = guessed.value

private fun setGuessed(guessed: MutableState<Boolean>, value: Boolean) {
    guessed.value = value
}

/** Reads the drawing prompt aloud. */
private fun announcePrompt(speaker: GameSpeaker, prompt: DrawPrompt) {
    speaker.speak("Draw a " + prompt.english)
}

/** Switches the brush to the tapped paint. */
private fun pickPaint(paint: Color, color: MutableState<Color>) {
    setBrushColor(color, paint)
}

/**
 * Handles a guess request: asks for more strokes when the drawing is too small,
 * gives the hint on the first guess and reveals the answer after that.
 */
private fun makeGuess(
    strokes: SnapshotStateList<*>,
    prompt: DrawPrompt,
    speaker: GameSpeaker,
    feedback: MutableState<String>,
    guesses: MutableIntState,
    guessed: MutableState<Boolean>,
) {
    // With fewer than two strokes no guess is used up: the count and the guessed flag stay as they
    // are, so the player can keep drawing.
    if (strokes.size < 2) {
        setFeedbackText(feedback, "再多画几笔，我就能猜啦！")
    } else if (guessCount(guesses) == 0) {
        // The count only moves from 0 to 1 here, so every later request with enough strokes
        // reveals the answer instead of repeating the hint.
        setGuessCount(guesses, guessCount(guesses) + 1)
        setFeedbackText(feedback, prompt.hint)
    } else {
        // The reveal leaves the count at 1, and calling again repeats the reveal and speech.
        setGuessed(guessed, true)
        setFeedbackText(feedback, "我知道了，是" + prompt.chinese + "！" + prompt.emoji)
        speaker.speak("It is a " + prompt.english + ". Great drawing!")
    }
}
