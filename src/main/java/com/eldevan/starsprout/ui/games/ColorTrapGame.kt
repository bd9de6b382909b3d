/*
 * A color-versus-word game: the screen shows a color word painted in a different ink, and the
 * child must tap the hue that matches the ink, not the word. Question order comes from
 * LevelRotation, asking for five picks from colorTrapQuestions under the key "color-trap". Each
 * tap updates the shared state, and setting locked hands control to a LaunchedEffect that either
 * moves to the next round or reports the result once. The score counts only rounds answered right
 * with no mistake first. The data classes and enum at the end hold question data for other games
 * and have no behavior here.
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
import androidx.compose.ui.geometry.Offset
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

@Composable
fun ColorTrapGame(onComplete: (Int, Int) -> Unit) {
    // Remembered, so the round order stays fixed across recompositions; its size is both the round
    // count and the denominator of the final reward.
    val rounds = remember { LevelRotation.indices("color-trap", colorTrapQuestions.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    // Reset at each new round, so a mistake only costs the round it happened in.
    var roundHadMistake by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<ColorTrapHue?>(null) }
    var locked by remember { mutableStateOf(false) }
    // Only ever increases and is the key for answerShake, so every wrong tap gives a new value,
    // even on repeated wrong taps.
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("不要读文字，要看文字的颜色") }
    // minOf keeps the index within rounds even if round were ever past the last slot.
    val question = colorTrapQuestions[rounds[minOf(round, rounds.lastIndex)]]
    val gameSpeaker = rememberGameSpeaker()
    // Once a round is locked, pause briefly, then finish or move to the next round.
    LaunchedEffect(locked) {
        if (locked) {
            // The pause keeps the green highlight and success message on screen before the state
            // changes.
            delay(680)
            if (round == rounds.lastIndex) {
                // For example, 4 first-try rounds out of 5 gives resultFromFirstTries(4, 5);
                // locked stays true here, so the buttons stay disabled after completion.
                val reward = resultFromFirstTries(firstTryCorrect, rounds.size)
                onComplete(reward.score, reward.stars)
            } else {
                // Clearing locked restarts this effect with false, which does nothing, so the next
                // correct tap is the only thing that starts it again.
                round += 1
                selected = null
                locked = false
                roundHadMistake = false
                feedback = "不要读文字，要看文字的颜色"
            }
        }
    }
    Column(
        Modifier.fillMaxSize().widthIn(max = 800.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("颜色陷阱", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("眼睛和大脑一起挑战", color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("第 ${round + 1}/${rounds.size} 题", color = purple, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.weight(.15f))
        val prompt = "不要念这个字，选它真正的颜色！"
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text(prompt, color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            QuestionReader(prompt, gameSpeaker)
        }
        Box(
            Modifier.height(170.dp).fillMaxWidth(.7f).background(Color.White, RoundedCornerShape(31.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(question.word, color = question.ink.tone, fontSize = 76.sp, fontWeight = FontWeight.ExtraBold)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(11.dp), verticalAlignment = Alignment.Top) {
            ColorTrapHue.entries.forEach { hue ->
                Column(
                    Modifier.weight(1f).height(106.dp)
                        .background(
                            when {
                                // Order matters: once locked, the correct hue shows mint before
                                // the selection check, so the answer is marked even if an earlier
                                // wrong pick drew the eye.
                                locked && hue == question.ink -> mint.copy(alpha = .34f)
                                selected == hue -> mango.copy(alpha = .25f)
                                else -> Color.White
                            },
                            RoundedCornerShape(22.dp)
                        )
                        .clickable(enabled = !locked) {
                            // The clickable is disabled while locked, which blocks a second tap
                            // from scoring again during the pause.
                            selected = hue
                            if (hue == question.ink) {
                                // A round with one wrong tap and then the right one still ends,
                                // but leaves firstTryCorrect unchanged.
                                if (!roundHadMistake) firstTryCorrect += 1
                                feedback = "找对了！它是${question.ink.title}"
                                locked = true
                            } else {
                                roundHadMistake = true
                                wrongAttempt += 1
                                feedback = "这是文字在捣乱，再试一次"
                            }
                            // Every tap, right or wrong, reads its feedback aloud.
                            gameSpeaker.speak(feedback)
                        },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(Modifier.size(44.dp).background(hue.tone, RoundedCornerShape(25.dp)))
                    Text(hue.title, color = ink, fontWeight = FontWeight.Bold)
                }
            }
        }
        // The good flag matches the starting hint and the success text; the retry message matches
        // neither, so only it shows as not good.
        Feedback(feedback, good = feedback.contains("看") || feedback.contains("找对"))
        Spacer(Modifier.weight(.25f))
    }
}

data class OddOneOutQuestion(val items: List<String>, val oddIndex: Int, val groupName: String, val rule: String)

data class DirectionTrail(val start: Offset, val first: DirectionMove, val second: DirectionMove)

data class DirectionMove(val direction: MazeDirection, val label: String)

/**
 * Declared clockwise from Up, so the ordinal steps clockwise.
 */
enum class MazeDirection { Up, Right, Down, Left }

data class FlashCountQuestion(val label: String, val count: Int, val positions: List<Pair<Float, Float>>)
