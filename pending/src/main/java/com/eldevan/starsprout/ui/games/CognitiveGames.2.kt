package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

// Little detective game screen: shows the current case, its clue, the answer choices and the
// feedback, and moves on to the next case after a pause once the right answer is picked.
@Composable
fun LittleDetectiveGame(onComplete: (Int, Int) -> Unit) {
    val sequence = remember { LevelRotation.indices("little-detective", detectiveCases.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var correct by remember { mutableIntStateOf(0) }
    var hadWrong by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<String?>(null) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("读读线索，找出正确答案") }
    // The index is clamped to the last case, so the lookup stays in range even if round reaches
    // sequence.size.
    val case = detectiveCases[sequence[round.coerceAtMost(sequence.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // Keyed on locked, so this runs each time a right answer sets locked to true. Resetting locked
    // to false below restarts the effect, which then does nothing.
    LaunchedEffect(locked) {
        if (locked) {
            // This pause keeps the highlighted answer and the explanation on screen before moving
            // on.
            delay(1050)
            // On the last case locked stays true, so choices stay disabled and onComplete is
            // called once.
            if (round == sequence.lastIndex) {
                // The score is based only on cases solved without any wrong tap, out of
                // sequence.size cases.
                val result = resultFromFirstTries(correct, sequence.size)
                onComplete(result.score, result.stars)
            } else {
                // Resets the per-case state for the next case. wrongAttempt is not reset; it only
                // needs to keep changing.
                round += 1
                selected = null
                locked = false
                hadWrong = false
                feedback = "读读线索，找出正确答案"
            }
        }
    }

    Column(
        Modifier.fillMaxSize().widthIn(max = 820.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column {
                Text("小小侦探", fontSize = 23.sp, color = ink, fontWeight = FontWeight.Bold)
                Text(case.title, color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("案件 ${round + 1}/${sequence.size}", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(
            Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(25.dp)).padding(19.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("🔎", fontSize = 60.sp)
            Column(Modifier.weight(1f)) {
                Text("侦探线索", color = coral, fontWeight = FontWeight.Bold)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        case.clue,
                        modifier = Modifier.weight(1f),
                        color = ink,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    QuestionReader(case.clue, speaker)
                }
            }
        }
        Text("应该选哪一个？", color = softInk, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.CenterHorizontally))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            case.choices.forEach { choice ->
                val background = when {
                    // The locked check comes first, so once solved the right answer shows mint
                    // even though it is also the selected choice.
                    locked && choice == case.answer -> mint.copy(alpha = 0.34f)
                    selected == choice -> mango.copy(alpha = 0.28f)
                    else -> Color.White
                }
                Column(
                    Modifier
                        .weight(1f)
                        .height(118.dp)
                        .background(background, RoundedCornerShape(23.dp))
                        .clickable(enabled = !locked) {
                            val right = choice == case.answer
                            selected = choice
                            feedbackSound(correct = right, progress = 0f).play()
                            speaker.speak(if (right) "厉害！你是小小侦探！" else "这里闪着亮光，它才是答案。")
                            // A case counts as correct only if no wrong tap happened on it;
                            // hadWrong is cleared per case.
                            if (right && !hadWrong) correct += 1
                            if (!right) hadWrong = true
                            feedback = when {
                                right -> "破案啦！${case.explanation}"
                                choice == case.visibleWrong -> "这里很唬人，但线索没有说它。"
                                else -> "这是词语陷阱，继续找真正的线索。"
                            }
                            // Only a right answer locks the choices; after a wrong tap the player
                            // can keep trying.
                            locked = right
                            // Changes on every tap, right or wrong, so answerShake sees a new
                            // value each time.
                            wrongAttempt += 1
                        },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A choice with no entry in icons shows a fallback icon.
                    Text(case.icons[choice] ?: "❓", fontSize = 45.sp)
                    Text(choice, color = ink, fontWeight = FontWeight.Bold)
                }
            }
        }
        if (locked) {
            Text(
                "💡 ${case.explanation}",
                modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(17.dp)).padding(15.dp),
                color = ink,
                fontWeight = FontWeight.Bold
            )
        }
        Feedback(feedback, null, feedback.contains("线索") || feedback.contains("破案"))
        Spacer(Modifier.weight(1f))
    }
}
