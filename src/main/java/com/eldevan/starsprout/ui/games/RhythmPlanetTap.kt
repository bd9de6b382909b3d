/*
 * Handles taps on the pads of a rhythm-memory game: each tap plays that pad's tone, is checked
 * against the next note of the current pattern's sequence, and updates Compose state owned by the
 * caller. The small getter and setter pairs wrap reads and writes of MutableState and
 * MutableIntState holders. rhythmPlanetPadClick only reorders its arguments and forwards them to
 * rhythmPlanetTap. Nothing here sets accepting back to true or clears roundHadMistake, so the
 * caller has to do that before the next attempt or round.
 */
package com.eldevan.starsprout.ui.games

import android.media.ToneGenerator
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Each pair reads or writes exactly one state holder, so Compose readers of that holder recompose
 * after a write.
 */
private fun roundValue(round: MutableIntState): Int = round.intValue

private fun setRoundValue(round: MutableIntState, value: Int) {
    round.intValue = value
}

private fun inputValue(input: MutableState<List<Int>>): List<Int> = input.value

private fun setInputValue(input: MutableState<List<Int>>, value: List<Int>) {
    input.value = value
}

private fun highlightedValue(highlighted: MutableState<Int?>): Int? = highlighted.value

private fun setHighlightedValue(highlighted: MutableState<Int?>, value: Int?) {
    highlighted.value = value
}

private fun acceptingValue(accepting: MutableState<Boolean>): Boolean = accepting.value

private fun setAcceptingValue(accepting: MutableState<Boolean>, value: Boolean) {
    accepting.value = value
}

private fun roundHadMistakeValue(roundHadMistake: MutableState<Boolean>): Boolean = roundHadMistake.value

private fun setRoundHadMistakeValue(roundHadMistake: MutableState<Boolean>, value: Boolean) {
    roundHadMistake.value = value
}

private fun firstTryCorrectValue(firstTryCorrect: MutableIntState): Int = firstTryCorrect.intValue

private fun setFirstTryCorrectValue(firstTryCorrect: MutableIntState, value: Int) {
    firstTryCorrect.intValue = value
}

private fun feedbackValue(feedback: MutableState<String>): String = feedback.value

private fun setFeedbackValue(feedback: MutableState<String>, value: String) {
    feedback.value = value
}

private fun playbackKeyValue(playbackKey: MutableIntState): Int = playbackKey.intValue

private fun setPlaybackKeyValue(playbackKey: MutableIntState, value: Int) {
    playbackKey.intValue = value
}

// Checks a pad press against the next note of the pattern. A wrong note clears the input and
// stops accepting taps; a complete correct sequence counts as first-try correct if no mistake was made.
private fun rhythmPlanetTap(
    current: RhythmPlanetPattern,
    tone: ToneGenerator,
    pads: List<RhythmPlanetPad>,
    accepting: MutableState<Boolean>,
    input: MutableState<List<Int>>,
    highlighted: MutableState<Int?>,
    roundHadMistake: MutableState<Boolean>,
    feedback: MutableState<String>,
    firstTryCorrect: MutableIntState,
    index: Int,
) {
    // The size guard ignores taps once the sequence is complete, so indexing current.sequence
    // below never runs past its end.
    if (!acceptingValue(accepting) || inputValue(input).size >= current.sequence.size) return
    setHighlightedValue(highlighted, index)
    // The tone plays for 170 ms before the check, so wrong pads are heard too.
    tone.startTone(pads[index].tone, 170)
    // The expected note sits at the position equal to the count already entered; with sequence [2,
    // 0, 1] and input [2], expected is 0.
    val expected = current.sequence[inputValue(input).size]
    if (index != expected) {
        setRoundHadMistakeValue(roundHadMistake, true)
        setAcceptingValue(accepting, false)
        // Emptying input makes a retry start from the first note, while roundHadMistake stays true
        // so this round cannot add to firstTryCorrect.
        setInputValue(input, emptyList())
        setFeedbackValue(feedback, "差一点，星球会再演奏一次")
        return
    }
    // A new list is assigned rather than mutated in place, so the state holder registers a changed
    // value.
    setInputValue(input, inputValue(input) + index)
    if (inputValue(input).size == current.sequence.size) {
        if (!roundHadMistakeValue(roundHadMistake)) {
            setFirstTryCorrectValue(firstTryCorrect, firstTryCorrectValue(firstTryCorrect) + 1)
        }
        setAcceptingValue(accepting, false)
        setFeedbackValue(feedback, "节奏全对啦！")
    } else {
        setFeedbackValue(feedback, "对啦，继续！")
    }
}

/**
 * Takes index first and passes every argument through unchanged.
 */
private fun rhythmPlanetPadClick(
    index: Int,
    current: RhythmPlanetPattern,
    tone: ToneGenerator,
    pads: List<RhythmPlanetPad>,
    accepting: MutableState<Boolean>,
    input: MutableState<List<Int>>,
    highlighted: MutableState<Int?>,
    roundHadMistake: MutableState<Boolean>,
    feedback: MutableState<String>,
    firstTryCorrect: MutableIntState,
) {
    rhythmPlanetTap(
        current, tone, pads, accepting, input, highlighted,
        roundHadMistake, feedback, firstTryCorrect, index,
    )
}
