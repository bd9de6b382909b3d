/*
 * Runs a five-round clock-reading quiz in which the child picks the time shown on an analog clock
 * face from three choices. The question order comes from LevelRotation, and round and lock state
 * drive both the on-screen content and a delayed effect. A correct tap locks the round, and the
 * effect then advances to the next round or reports the final result. Only rounds answered without
 * any wrong tap count toward the first-try total passed to onComplete.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay

@Composable
fun ClockMasterGame(onComplete: (Int, Int) -> Unit) {
    // Indices into clockQuestions, remembered once so the order stays the same across
    // recompositions. The value 5 is passed alongside the list size.
    val order = remember { LevelRotation.indices("clock-master", clockQuestions.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf<String?>(null) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("看看长针和短针，选出正确时间") }
    // The index is capped at the last position so the lookup stays within the order list.
    val question = clockQuestions[order[round.coerceAtMost(order.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // After a correct answer locks the round, wait briefly, then advance or finish the session.
    LaunchedEffect(locked) {
        // The effect is keyed on locked, so it also restarts when a round is unlocked, and this
        // early return makes that restart do nothing.
        if (!locked) return@LaunchedEffect
        // The pause keeps the correct-answer highlight and feedback visible before the question
        // changes.
        delay(680)
        if (round == order.lastIndex) {
            // For example, if three of five rounds were answered correctly on the first tap, this
            // is called with 3 and 5.
            val result = resultFromFirstTries(firstTryCorrect, order.size)
            onComplete(result.score, result.stars)
        } else {
            // Resetting locked here re-enables the choices and lets the next correct tap start the
            // effect again.
            round += 1
            selected = null
            locked = false
            roundHadMistake = false
            feedback = "看看长针和短针，选出正确时间"
        }
    }
    // answerShake is keyed on the count of wrong attempts, so each wrong tap changes its input.
    Column(modifier = Modifier.fillMaxSize().widthIn(max = 660.dp).answerShake(wrongAttempt), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth()) { Column { Text("时间小达人", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold); Text("长针是分钟，短针是小时", color = softInk, fontWeight = FontWeight.Bold) }; Spacer(Modifier.weight(1f)); Text("第 ${round + 1}/${order.size} 题", color = purple, fontWeight = FontWeight.Bold) }
        Row(verticalAlignment = Alignment.CenterVertically) { Text("第 ${round + 1} 题，看指针，选出正确的时间。", color = softInk, fontWeight = FontWeight.Bold); QuestionReader("第 ${round + 1} 题，看指针，选出正确的时间。", speaker) }
        ClockFaceAndroid(question.hour, question.minute, Modifier.size(228.dp).background(Color.White, RoundedCornerShape(34.dp)).padding(10.dp))
        // While locked, clicks are disabled, so a correct round is scored only once. A round with
        // any earlier wrong tap does not add to firstTryCorrect. Highlighting is decided in this
        // order: the answer turns mint once locked, unselected choices stay white, and the
        // selected choice is tinted mango.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(13.dp), verticalAlignment = Alignment.Top) { question.choices.forEach { choice -> Box(Modifier.weight(1f).height(95.dp).background(when { locked && choice == question.answer -> mint.copy(alpha = 0.34f); selected != choice -> Color.White; else -> mango.copy(alpha = 0.28f) }, RoundedCornerShape(23.dp)).clickable(enabled = !locked) { selected = choice; when (choice) { question.answer -> { locked = true; speaker.wonderful(); if (!roundHadMistake) firstTryCorrect += 1; roundHadMistake = false; feedback = "答对啦！长针是分，短针是时。" }; else -> { roundHadMistake = true; wrongAttempt += 1; feedback = "再看看大短针的位置"; speaker.oops() } } }, contentAlignment = Alignment.Center) { Text(choice, color = ink, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold) } } }
        // Whether the message counts as positive is decided by substring checks on the feedback
        // text.
        Feedback(feedback, good = feedback.contains("时间") || feedback.contains("答对"))
        Spacer(Modifier.weight(1f))
    }
}

/*
 * Runs the answer logic and draws the face for a clock-reading game in Compose. A tap goes through
 * chooseAnswerClick to clockMasterGameChoose, which updates the round's state holders passed in by
 * the caller: lock, selection, mistake flag, counters and feedback text. It also triggers a spoken
 * cheer or oops through GameSpeaker. ClockFaceAndroid draws the dial, tick marks and both hands on
 * a Canvas, using clockFacePoint to turn angles into canvas points.
 */
// Handles a tapped answer in the clock game; ignored once the round is locked.
private fun clockMasterGameChoose(
    current: ClockQuestion,
    speaker: GameSpeaker,
    locked: MutableState<Boolean>,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState,
    choice: String,
) {
    // A correct answer sets the lock, so later taps change nothing and the first-try count rises
    // at most once per round.
    if (locked.value) return
    selected.value = choice
    if (choice == current.answer) {
        // The mistake flag is never cleared here, so one wrong tap earlier in the round stops the
        // first-try count for that round.
        if (!roundHadMistake.value) {
            firstTryCorrect.intValue = firstTryCorrect.intValue + 1
        }
        locked.value = true
        feedback.value = "答对啦，就是 $choice！"
        speaker.wonderful()
    } else {
        // A wrong answer does not lock the round, so the player can keep choosing until they are
        // right.
        roundHadMistake.value = true
        wrongAttempt.intValue = wrongAttempt.intValue + 1
        feedback.value = "Oops，再看看长针指向哪里"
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
    locked: MutableState<Boolean>,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState,
) {
    clockMasterGameChoose(
        current = current,
        speaker = speaker,
        locked = locked,
        selected = selected,
        roundHadMistake = roundHadMistake,
        firstTryCorrect = firstTryCorrect,
        feedback = feedback,
        wrongAttempt = wrongAttempt,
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
