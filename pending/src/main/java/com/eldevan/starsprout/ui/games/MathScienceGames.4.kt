/*
 * Runs the answer logic and draws the face for a clock-reading game in Compose. A tap goes through
 * chooseAnswerClick to clockMasterGameChoose, which updates the round's state holders passed in by
 * the caller: lock, selection, mistake flag, counters and feedback text. It also triggers a spoken
 * cheer or oops through GameSpeaker. ClockFaceAndroid draws the dial, tick marks and both hands on
 * a Canvas, using clockFacePoint to turn angles into canvas points.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import kotlin.math.cos
import kotlin.math.sin

// Handles a tapped answer in the clock game; ignored once the round is locked.
private fun clockMasterGameChoose(
    current: ClockQuestion,
    speaker: GameSpeaker,
    lockedDelegate: MutableState<Boolean>,
    selectedDelegate: MutableState<String>,
    roundHadMistakeDelegate: MutableState<Boolean>,
    firstTryCorrectDelegate: MutableIntState,
    feedbackDelegate: MutableState<String>,
    wrongAttemptDelegate: MutableIntState,
    choice: String,
) {
    // A correct answer sets the lock, so later taps change nothing and the first-try count rises
    // at most once per round.
    if (lockedDelegate.value) return
    selectedDelegate.value = choice
    if (choice == current.answer) {
        // The mistake flag is never cleared here, so one wrong tap earlier in the round stops the
        // first-try count for that round.
        if (!roundHadMistakeDelegate.value) {
            firstTryCorrectDelegate.intValue = firstTryCorrectDelegate.intValue + 1
        }
        lockedDelegate.value = true
        feedbackDelegate.value = "答对啦，就是 $choice！"
        speaker.wonderful()
    } else {
        // A wrong answer does not lock the round, so the player can keep choosing until they are
        // right.
        roundHadMistakeDelegate.value = true
        wrongAttemptDelegate.intValue = wrongAttemptDelegate.intValue + 1
        feedbackDelegate.value = "Oops，再看看长针指向哪里"
        speaker.oops()
    }
}

/**
 * Takes the choice as the first parameter and passes every argument on unchanged.
 */
private fun chooseAnswerClick(
    choice: String,
    current: ClockQuestion,
    speaker: GameSpeaker,
    lockedDelegate: MutableState<Boolean>,
    selectedDelegate: MutableState<String>,
    roundHadMistakeDelegate: MutableState<Boolean>,
    firstTryCorrectDelegate: MutableIntState,
    feedbackDelegate: MutableState<String>,
    wrongAttemptDelegate: MutableIntState,
) {
    clockMasterGameChoose(
        current = current,
        speaker = speaker,
        lockedDelegate = lockedDelegate,
        selectedDelegate = selectedDelegate,
        roundHadMistakeDelegate = roundHadMistakeDelegate,
        firstTryCorrectDelegate = firstTryCorrectDelegate,
        feedbackDelegate = feedbackDelegate,
        wrongAttemptDelegate = wrongAttemptDelegate,
        choice = choice,
    )
}

@Composable
private fun ClockFaceAndroid(hour: Int, minute: Int, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val center = Offset(size.width / 2f, size.height / 2f)
        // Uses 0.43 of the smaller side so the ring and its 5-pixel stroke stay inside non-square
        // canvases.
        val radius = minOf(size.width, size.height) * 0.43f
        drawCircle(color = sky.copy(alpha = 0.17f), radius = radius, center = center)
        drawCircle(color = purple.copy(alpha = 0.38f), radius = radius, center = center, style = Stroke(width = 5f))
        // Each tick is 30 degrees apart. Subtracting a quarter turn puts index 0 at the top, since
        // angle 0 points right on the canvas. Ticks at 12, 3, 6 and 9 are thicker.
        repeat(12) { index ->
            val angle = (index / 12.0) * Math.PI * 2 - Math.PI / 2
            val start = clockFacePoint(center, angle, radius * 0.9f)
            val end = clockFacePoint(center, angle, radius * 0.78f)
            drawLine(
                color = ink.copy(alpha = 0.45f),
                start = start,
                end = end,
                strokeWidth = if (index % 3 == 0) 4f else 2f,
            )
        }
        // The hour hand also moves with the minutes. For 3:30, (3 + 0.5) / 12 of a turn is 105
        // degrees, and subtracting 90 gives 15, halfway between 3 and 4. Using hour % 12 makes 12
        // and 0 land at the same place.
        val hourAngle = ((hour % 12) + minute / 60.0) / 12.0 * Math.PI * 2 - Math.PI / 2
        // For minute 15 the angle is 90 − 90 = 0, so the hand points right, at 3.
        val minuteAngle = (minute / 60.0) * Math.PI * 2 - Math.PI / 2
        drawLine(color = purple, start = center, end = clockFacePoint(center, hourAngle, radius * 0.5f), strokeWidth = 10f)
        drawLine(color = coral, start = center, end = clockFacePoint(center, minuteAngle, radius * 0.7f), strokeWidth = 7f)
        drawCircle(color = mango, radius = 9f, center = center)
    }
}

/**
 * Canvas y grows downward, so increasing angles turn clockwise, as the hands do.
 */
private fun clockFacePoint(center: Offset, angle: Double, length: Float): Offset =
    Offset(
        x = center.x + cos(angle).toFloat() * length,
        y = center.y + sin(angle).toFloat() * length,
    )
