/*
 * Two picture-and-choice mini games for young children, each playing a set of rounds whose order
 * comes from LevelRotation over a small question pool. Both games share one loop: a tap on the
 * correct choice locks the round, and a wrong tap records a mistake and lets the child try again.
 * Locking starts a timed effect that either moves to the next round or, on the last one, reports
 * score and stars through onComplete. Only rounds answered right on the first tap count toward the
 * result, and each feedback message is spoken through the same speaker the question reader uses.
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.PrimaryButton
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

/**
 * Runs one lab session and calls onComplete once, with score and stars, after the last round
 * locks. All state is held in remember, so it starts over if the composable leaves composition.
 */
@Composable
fun LittleLabGame(onComplete: (Int, Int) -> Unit) {
    /**
     * Remembered once so the round order stays fixed across recompositions; session must not be
     * empty, otherwise lastIndex is -1 and the lookup below fails.
     */
    val session = remember { LevelRotation.indices("little-lab", labQuestions.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf<String?>(null) }
    /**
     * Counts rounds whose first tap was correct; roundHadMistake blocks the increment once any
     * wrong tap happens in that round. For example, five rounds with one wrong tap in round 2 end
     * with 4.
     */
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    /**
     * While true, choice taps are disabled, the correct tile turns green and the explanation
     * shows; it also keys the advance effect below.
     */
    var locked by remember { mutableStateOf(false) }
    /**
     * Grows by one on every wrong tap, so the value passed to answerShake changes each time, even
     * for repeated mistakes on the same choice.
     */
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("想一想，会发生什么呢？") }
    /**
     * The clamp keeps the index inside session; round itself never passes lastIndex, because the
     * effect only increments it on earlier rounds.
     */
    val current = labQuestions[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // Once an answer is locked in, pause briefly, then finish or move on to the next experiment.
    LaunchedEffect(locked) {
        // The effect also restarts when locked goes back to false after advancing; this return
        // makes that restart do nothing.
        if (!locked) return@LaunchedEffect
        // The pause keeps the highlighted answer and explanation on screen before the next round
        // replaces them, and taps stay disabled the whole time.
        delay(950)
        // On the last round locked is left true, so the choices stay disabled after onComplete is
        // called.
        if (round == session.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect, session.size)
            onComplete(result.score, result.stars)
        } else {
            round++
            selected = null
            // Resetting locked re-enables taps and hides the explanation for the new round.
            locked = false
            roundHadMistake = false
            feedback = "想一想，会发生什么呢？"
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 720.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("小小实验室", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(current.title, color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text(
                text = "实验 ${round + 1}/${session.size}",
                color = purple,
                fontWeight = FontWeight.Bold
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(current.prompt, color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            QuestionReader(current.prompt, speaker)
        }
        Box(Modifier.fillMaxWidth().height(170.dp).background(Color.White, RoundedCornerShape(34.dp)), contentAlignment = Alignment.Center) {
            Text(current.emoji, fontSize = 94.sp)
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(13.dp)) {
            current.choices.forEach { choice ->
                val cardColor = when {
                    locked && choice == current.answer -> mint.copy(alpha = 0.34f)
                    selected == choice -> mango.copy(alpha = 0.28f)
                    else -> Color.White
                }
                Box(
                    modifier = Modifier.weight(1f).height(98.dp).background(cardColor, RoundedCornerShape(24.dp)).clickable(enabled = !locked) {
                        selected = choice
                        if (choice == current.answer) {
                            if (!roundHadMistake) firstTryCorrect++
                            feedback = "你发现了答案！"
                            locked = true
                        } else {
                            roundHadMistake = true
                            feedback = "再看看，换一个试试。"
                            wrongAttempt++
                        }
                        // Feedback is updated before this call, so the speaker reads the message
                        // for this tap.
                        speaker.speak(feedback)
                    },
                    contentAlignment = Alignment.Center
                ) {
                    Text(choice, color = ink, fontSize = 21.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        if (locked) {
            Text(
                text = "💡 ${current.explanation}",
                color = ink,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(17.dp)).padding(14.dp)
            )
        }
        // Both the starting prompt and the correct-answer message count as success here; only the
        // retry message shows as unsuccessful.
        Feedback(feedback, good = feedback.contains("发现") || feedback.contains("想一想"))
        Spacer(Modifier.weight(1f))
    }
}

/**
 * One detective round; answer is matched to the tapped choice by string equality.
 */
private data class ErrorQuestion(val emotion: String, val mistake: String, val choices: List<String>, val answer: String, val explanation: String)

/**
 * Same round loop as LittleLabGame, but with a hint flag instead of a tracked selection.
 * onComplete runs once, after the last round locks.
 */
@Composable
fun ErrorDetectiveGame(onComplete: (Int, Int) -> Unit) {
    val questions = remember {
        listOf(
            ErrorQuestion("🙂", "宝宝把 3 朵花看成了 4 朵。", listOf("数一数再浇水", "继续硬浇"), "数一数再浇水", "学会检查能减少浇错花。"),
            ErrorQuestion("😊", "闪闪跳得太紧，车撞了。", listOf("手放在车里", "继续伸手摸车"), "手放在车里", "安全第一，手和脚都要待在车里。"),
            ErrorQuestion("💪", "数字接龙答错后，不知道下一步该点哪里。", listOf("找比最后数字大 1 的积木", "随便点一块"), "找比最后数字大 1 的积木", "想朝一个方向走，就要先看好最后一步。")
        )
    }
    val session = remember { LevelRotation.indices("error-detective", questions.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    /**
     * Shows the hint line and the explanation; it is set by the hint button or by any wrong tap,
     * and cleared only when a new round starts.
     */
    var help by remember { mutableStateOf(false) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("看看它哪里错了，再选妥善方法。") }
    val current = questions[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()

    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        delay(950)
        // On the last round, the first-try count and session size go to resultFromFirstTries, and
        // its score and stars go to onComplete; locked stays true, so the choices remain disabled.
        if (round == session.lastIndex) onComplete(resultFromFirstTries(firstTryCorrect, session.size).score, resultFromFirstTries(firstTryCorrect, session.size).stars)
        else {
            round++
            help = false
            locked = false
            roundHadMistake = false
            feedback = "看看它哪里错了，再选妥善方法。"
        }
    }

    Column(modifier = Modifier.fillMaxSize().widthIn(max = 720.dp).answerShake(wrongAttempt), verticalArrangement = Arrangement.spacedBy(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("小小找错队", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                    ErrorMarks(count = 0)
                }
                Text("找到错误，再给出好办法。", color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text(
                text = "侦探 ${round + 1}/${session.size}",
                color = purple,
                fontWeight = FontWeight.Bold
            )
        }
        Card(Modifier.fillMaxWidth().height(210.dp)) {
            Row(Modifier.padding(28.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceEvenly) {
                Text(current.emotion, fontSize = 94.sp)
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(current.mistake, color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold, lineHeight = 31.sp)
                        QuestionReader(current.mistake, speaker)
                    }
                    if (help) Text("提示：数字接龙要从已有数字旁边接下一个。", color = softInk, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 9.dp))
                }
            }
        }
        // Disabled once the round is locked; tapping it only reveals the hint and explanation and
        // does not count as a mistake.
        PrimaryButton(
            text = "给我一点提示",
            onClick = { if (!locked) help = true }
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.Top) {
            current.choices.forEach { choice ->
                val good = choice == current.answer
                // Only the correct choice changes colour, and only after locking; a wrong tap gets
                // no highlight and is signalled by the feedback, the hint and the answerShake
                // counter instead.
                val base = when {
                    locked && good -> mint.copy(alpha = 0.34f)
                    else -> Color.White
                }
                Box(Modifier.weight(1f).height(136.dp).background(base, RoundedCornerShape(28.dp)).clickable(enabled = !locked) {
                    if (good) {
                        if (!roundHadMistake) firstTryCorrect++
                        feedback = "观察得真仔细！"
                        locked = true
                    } else {
                        roundHadMistake = true
                        // A wrong tap turns on help, so the explanation appears even before the
                        // right answer is found.
                        help = true
                        feedback = "再想想更好的办法。"
                        wrongAttempt++
                    }
                    speaker.speak(feedback)
                }, contentAlignment = Alignment.Center) {
                    Text(choice, color = ink, textAlign = TextAlign.Center, fontSize = 22.sp, fontWeight = FontWeight.Bold, lineHeight = 29.sp, modifier = Modifier.padding(16.dp))
                }
            }
        }
        // Unlike the lab game, the explanation depends on help rather than locked, so a round
        // answered right on the first tap without the hint never shows it.
        if (help) Text("💡 ${current.explanation}", color = ink, fontWeight = FontWeight.Bold, modifier = Modifier.background(Color.White, RoundedCornerShape(17.dp)).padding(15.dp))
        // Only the correct-answer message counts as success; the starting prompt and the retry
        // message do not.
        Feedback(feedback, good = feedback.contains("观察"))
        Spacer(Modifier.weight(1f))
    }
}

/**
 * One small mark per mistake, drawn beside the detective title; nothing shows for zero.
 */
@Composable
private fun ErrorMarks(count: Int) {
    repeat(count) { Text("✗", color = coral, fontWeight = FontWeight.Bold) }
}
