/*
 * Builds a fixed bank of 500 addition and subtraction questions, each with four answer choices,
 * and runs a Compose battle screen through a session of indices drawn from that bank. A correct
 * tap lowers the monster's hit points, fills the energy bar and locks the buttons. A
 * LaunchedEffect keyed on that lock then plays out the hit animation and either moves to the next
 * question and unlocks, or reports the score and stars. A wrong tap only marks the round as missed
 * and bumps the shake counter, so a question stays until it is answered correctly. Only rounds
 * answered without a miss count toward the result.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.animation.core.animateFloatAsState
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.kidCard
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk

import kotlinx.coroutines.delay

// Even indices are additions, odd ones subtractions; choices are rotated so the answer moves around.
private val mathBattleQuestions = buildList {
    // Each pair of indices shares one row from 0 to 249, so both kinds of question cover 25 left
    // values for each of 10 values of row / 25.
    repeat(500) { index ->
        val addition = index % 2 == 0
        val row = index / 2
        // Left is built one higher than right plus row / 25, so the difference is always row / 25
        // + 1, from 1 to 10, and never negative.
        val left = if (addition) row % 25 + 1 else row % 25 + 1 + row / 25
        // For example, index 50 gives row 25 and the sum 1 + 2, while index 51 gives 2 - 0 with
        // answer 2.
        val right = if (addition) row / 25 + 1 else row % 25
        val answer = if (addition) left + right else left - right
        val text = "$left${if (addition) " + " else " - "}$right"
        val choices = mutableListOf(answer)
        // Every answer is at least 1, so these offsets always yield four options: answer 1 gives
        // [1, 0, 2, 3] and answer 5 gives [5, 2, 4, 6].
        listOf(-3, -1, 1, 2, 4, -4).forEach { delta ->
            val option = answer + delta
            // Negative options are skipped, which is why small answers reach further up the offset
            // list before four choices are collected.
            if (option >= 0 && option !in choices && choices.size < 4) choices += option
        }
        // Index 53 (3 - 1) rotates [2, 1, 3, 4] by one, giving [1, 3, 4, 2].
        val rotation = index % choices.size
        // Index 50 rotates [3, 0, 2, 4] by two places, giving [2, 4, 3, 0].
        add(MathQuestion(text, answer, choices.drop(rotation) + choices.take(rotation)))
    }
}

@Composable
fun MathBattleGame(onComplete: (Int, Int) -> Unit) {
    // The session holds indices into the question bank, and its size and last index decide how
    // many rounds are played.
    val session = remember { LevelRotation.indices("math-battle", mathBattleQuestions.size, 5) }
    var index by remember { mutableIntStateOf(0) }
    var correct by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    // Reset when the question advances, so a round counts as a first try only if no wrong choice
    // was tapped before the right one.
    var roundHadMistake by remember { mutableStateOf(false) }
    var monsterHp by remember { mutableIntStateOf(5) }
    var feedback by remember { mutableStateOf("选择正确答案，发射星光！") }
    var locked by remember { mutableStateOf(false) }
    var shake by remember { mutableStateOf(false) }
    // Only ever increases, and each change is handed to answerShake on the outer column to replay
    // the wrong-answer shake.
    var wrongAttempt by remember { mutableIntStateOf(0) }
    val monsterScale by animateFloatAsState(if (shake) .78f else 1f, label = "monsterHit")
    // Index stops rising at the last session entry, and the clamp keeps the lookup within the
    // session as well.
    val question = mathBattleQuestions[session[index.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()

    Column(Modifier.fillMaxSize().widthIn(max = 850.dp).answerShake(wrongAttempt), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth().kidCard(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("⚡ 星光能量", color = purple, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(10.dp))
            // Energy grows as hit points fall, so after two hits the bar shows 3/5 filled.
            LinearProgressIndicator({ (5 - monsterHp) / 5f }, Modifier.weight(1f).height(9.dp), mango, ink.copy(.08f))
            Spacer(Modifier.width(10.dp))
            Text("${5 - monsterHp}/5", color = softInk, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.weight(.4f))
        Text(text = if (monsterHp == 0) "😵‍💫" else "👾", fontSize = 100.sp, modifier = Modifier.scale(monsterScale))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${question.text} = ?", color = ink, fontSize = 46.sp, fontWeight = FontWeight.Black)
            QuestionReader("请算一算，${question.text} 等于几？", speaker)
        }
        Spacer(Modifier.weight(.3f))
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            question.choices.chunked(2).forEach { rowChoices ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    rowChoices.forEach { choice ->
                        val choose = remember(choice, question, speaker) {
                            {
                                if (choice == question.answer) {
                                    // Checked before the counters change, so a round that already
                                    // had a miss still counts as correct and still damages the
                                    // monster.
                                    if (!roundHadMistake) firstTryCorrect++
                                    correct++
                                    monsterHp--
                                    shake = true
                                    // Disables every choice until the effect below has advanced
                                    // the round, which prevents a second correct tap on the same
                                    // question.
                                    locked = true
                                    feedback = if (monsterHp == 0) "打败数字怪兽啦！" else "命中！星光能量 +1"
                                    speaker.wonderful()
                                } else {
                                    // No lock is set here, so the child can keep choosing on the
                                    // same question.
                                    roundHadMistake = true
                                    wrongAttempt++
                                    feedback = "怪兽挡住了，再算一算"
                                    speaker.oops()
                                }
                            }
                        }
                        Box(
                            Modifier.weight(1f).height(92.dp)
                                .background(Color.White, RoundedCornerShape(22.dp))
                                .clickable(enabled = !locked, onClick = choose),
                            contentAlignment = Alignment.Center
                        ) { Text(choice.toString(), color = ink, fontSize = 32.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center) }
                    }
                }
            }
        }
        // Both correct-answer texts contain one of these substrings, while the opening and
        // wrong-answer texts contain neither, so only hits get the highlighted style.
        Feedback(feedback, Modifier, feedback.contains("命中") || feedback.contains("打败"))
    }
    // Keyed on the lock, so it runs after each correct tap, and runs again with nothing to do when
    // the lock is released.
    LaunchedEffect(locked) {
        if (locked) {
            // Ending the shake after 300 ms lets the monster animate back to full size before the
            // next question appears.
            delay(300)
            shake = false
            delay(450)
            // On the last question the lock is never released, so the buttons stay disabled after
            // the result is reported.
            if (index == session.lastIndex) {
                val result = resultFromFirstTries(firstTryCorrect, session.size)
                onComplete(result.score, result.stars)
            } else {
                index++
                roundHadMistake = false
                locked = false
            }
        }
    }
}
