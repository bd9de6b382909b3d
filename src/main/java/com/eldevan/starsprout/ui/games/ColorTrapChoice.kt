/*
 * Keeps one colour-trap round's Compose state in MutableState and MutableIntState holders and
 * applies each tapped hue to it. Paired private read and write functions wrap every holder, and
 * extension forms delegate to them, so the tap handler reaches state only through these helpers.
 * onHueChosen compares the tap with the question's ink, updates the selection, counters, feedback
 * text and lock, then plays a sound through the speaker.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private fun readRound(round: MutableIntState): Int = round.intValue

private fun writeRound(
    round: MutableIntState,
    value: Int
) {
    round.intValue = value
}

private fun readFirstTryCorrect(firstTryCorrect: MutableIntState): Int = firstTryCorrect.intValue

private fun writeFirstTryCorrect(
    firstTryCorrect: MutableIntState,
    value: Int
) {
    firstTryCorrect.intValue = value
}

private fun readRoundHadMistake(roundHadMistake: MutableState<Boolean>): Boolean =
    roundHadMistake.value

private fun writeRoundHadMistake(
    roundHadMistake: MutableState<Boolean>,
    value: Boolean
) {
    roundHadMistake.value = value
}

private fun readSelected(selected: MutableState<ColorTrapHue?>): ColorTrapHue? =
    selected.value

private fun writeSelected(
    selected: MutableState<ColorTrapHue?>,
    hue: ColorTrapHue?
) {
    selected.value = hue
}

private fun readLocked(locked: MutableState<Boolean>): Boolean =
    locked.value

private fun writeLocked(
    locked: MutableState<Boolean>,
    value: Boolean
) {
    locked.value = value
}

private fun readWrongAttempt(wrongAttempt: MutableIntState): Int =
    wrongAttempt.intValue

private fun writeWrongAttempt(
    wrongAttempt: MutableIntState,
    value: Int
) {
    wrongAttempt.intValue = value
}

private fun readFeedback(feedback: MutableState<String>): String =
    feedback.value

private fun writeFeedback(
    feedback: MutableState<String>,
    value: String
) {
    feedback.value = value
}

/**
 * An extension compiles to a static method taking its receiver as the first parameter, so without
 * a distinct JVM name it would clash with the top-level writer of the same name and parameter
 * types.
 */
@JvmName("writeSelectedExtension")
private fun MutableState<ColorTrapHue?>.writeSelected(hue: ColorTrapHue?) {
    writeSelected(this, hue)
}

@JvmName("writeFeedbackExtension")
private fun MutableState<String>.writeFeedback(value: String) {
    writeFeedback(this, value)
}

@JvmName("writeLockedExtension")
private fun MutableState<Boolean>.writeLocked(value: Boolean) {
    writeLocked(this, value)
}

@JvmName("writeWrongAttemptExtension")
private fun MutableIntState.writeWrongAttempt(value: Int) {
    writeWrongAttempt(this, value)
}

/**
 * Getters route through the top-level readers, so reads and writes both go through the same paired
 * functions.
 */
private val MutableIntState.wrongAttemptValue: Int
    get() = readWrongAttempt(this)

private val MutableIntState.firstTryCorrectValue: Int
    get() = readFirstTryCorrect(this)

@JvmName("writeFirstTryCorrectExtension")
private fun MutableIntState.writeFirstTryCorrect(value: Int) {
    writeFirstTryCorrect(this, value)
}

@JvmName("writeRoundHadMistakeExtension")
private fun MutableState<Boolean>.writeRoundHadMistake(value: Boolean) {
    writeRoundHadMistake(this, value)
}

private val MutableState<Boolean>.roundHadMistakeValue: Boolean
    get() = readRoundHadMistake(this)

// Handles a tapped hue: it is right when it matches the ink colour, not the written word.
private fun onHueChosen(
    hue: ColorTrapHue,
    current: ColorTrapQuestion,
    speaker: GameSpeaker,
    selected: MutableState<ColorTrapHue?>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    locked: MutableState<Boolean>,
    wrongAttempt: MutableIntState
) {
    // The tap is stored before the check, so the selection shows the tapped hue whether it was
    // right or wrong.
    selected.writeSelected(hue)
    if (hue == current.ink) {
        // 一上来就猜对（没出过错）才算成功次数
        if (!roundHadMistake.roundHadMistakeValue) {
            firstTryCorrect.writeFirstTryCorrect(firstTryCorrect.firstTryCorrectValue + 1)
        }
        feedback.writeFeedback("找对啦！这次要看颜色")
        // Only a correct tap sets the lock; this function never clears it, so resetting it for the
        // next round happens elsewhere.
        locked.writeLocked(true)
        speaker.wonderful()
    } else {
        roundHadMistake.writeRoundHadMistake(true) // 这一关之后不再计入成功鼓励
        // Every miss adds one, so three wrong taps in a round add three, while roundHadMistake
        // stays true after the first and the later correct tap adds nothing to firstTryCorrect.
        wrongAttempt.writeWrongAttempt(wrongAttempt.wrongAttemptValue + 1)
        feedback.writeFeedback("别念文字，眼睛看看它是什么颜色")
        speaker.oops()
    }
}
