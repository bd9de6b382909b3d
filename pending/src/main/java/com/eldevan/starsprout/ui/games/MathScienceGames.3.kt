/*
 * Runs a five-round clock-reading quiz in which the child picks the time shown on an analog clock
 * face from three choices. The question order comes from LevelRotation, and round and lock state
 * drive both the on-screen content and a delayed effect. A correct tap locks the round, and the
 * effect then advances to the next round or reports the final result. Only rounds answered without
 * any wrong tap count toward the first-try total passed to onComplete.
 */
package com.eldevan.starsprout.ui.games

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

/**
 * Each entry holds the hour and minute the clock face draws, the expected answer text and the
 * choices. The answer must match one choice exactly, because taps are checked by string equality.
 */
private val clockQuestions = listOf(
    ClockQuestion(3, 0, "3：00", listOf("2：00", "3：00", "4：00")),
    ClockQuestion(6, 30, "6：30", listOf("6：00", "6：30", "7：00")),
    ClockQuestion(9, 15, "9：15", listOf("9：00", "9：15", "9：30")),
    ClockQuestion(12, 45, "12：45", listOf("12：45", "1：45", "12：15")),
    ClockQuestion(7, 0, "7：00", listOf("1：07", "7：00", "7：10")),
)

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
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(13.dp), verticalAlignment = Alignment.Top) { question.choices.forEach { choice -> Box(Modifier.weight(1f).height(95.dp).background(when { locked && choice == question.answer -> mint.copy(alpha = 0.34f); selected != choice -> Color.White; else -> mango.copy(alpha = 0.28f) }, RoundedCornerShape(23.dp)).clickable(enabled = !locked) { if (!gameActionsEnabled) return@clickable; selected = choice; playTap(); when (choice) { question.answer -> { locked = true; playSuccess(); if (!roundHadMistake) firstTryCorrect += 1; roundHadMistake = false; feedback = "答对啦！长针是分，短针是时。" }; else -> { roundHadMistake = true; wrongAttempt += 1; feedback = "再看看大短针的位置" } }; speakQuestion(choice, "答案", 0.78f, 1.22f) }, contentAlignment = Alignment.Center) { Text(choice, color = ink, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold) } } }
        // Whether the message counts as positive is decided by substring checks on the feedback
        // text.
        Feedback(feedback, positive = feedback.contains("时间") || feedback.contains("看看"))
        Spacer(Modifier.weight(1f))
    }
}
