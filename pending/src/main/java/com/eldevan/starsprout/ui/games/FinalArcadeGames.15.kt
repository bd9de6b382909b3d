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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun TrackingBallsGame(onComplete: (Int, Int) -> Unit) {
    // These are indices into trackingRoutes, and their count sets the number of rounds.
    val level = remember { LevelRotation.indices("tracking-balls", trackingRoutes.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var highlighted by remember { mutableStateOf<Int?>(null) }
    var accepting by remember { mutableStateOf(false) }
    var replayToken by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("先看黄球走路，停下后再点最后的位置") }
    // The index is capped at lastIndex so it stays inside level.
    val route = trackingRoutes[level[round.coerceAtMost(level.lastIndex)]]
    val speaker = rememberGameSpeaker()
    val scope = rememberCoroutineScope()

    // Plays the ball's path step by step, then lets the player answer.
    LaunchedEffect(round, replayToken) {
        // No playback while a round is being finished or a wrong tap is paused. Otherwise the path
        // could restart over the result.
        if (locked) return@LaunchedEffect
        accepting = false
        highlighted = null
        // Taps stay off for the whole playback. A path of 4 cells takes 330 + 4 × 360 = 1770 ms
        // before accepting turns true.
        delay(330)
        route.path.forEach {
            highlighted = it
            delay(360)
        }
        highlighted = null
        accepting = true
    }

    // After a correct answer, moves on to the next round or finishes the game.
    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        delay(720)
        if (round == level.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect, level.size)
            onComplete(result.score, result.stars)
        } else {
            // These updates land together before the next recomposition, so the playback effect
            // for the new round sees locked as false.
            round += 1
            roundHadMistake = false
            locked = false
            feedback = "先看黄球走路，停下后再点最后的位置"
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .widthIn(max = 560.dp)
            .answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth()) {
            Column {
                Text("追踪小球", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("眼睛跟着黄球走一走", color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("第 ${round + 1}/${level.size} 关", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "看黄球走过的小路，最后停在哪里？",
                Modifier.weight(1f),
                color = softInk,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            QuestionReader("看黄球走过的小路，最后停在哪里？", speaker)
        }
        Column(
            Modifier
                .fillMaxWidth()
                .background(sky.copy(alpha = 0.16f), RoundedCornerShape(32.dp))
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            (0..8).chunked(3).forEach { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { cell ->
                        val color = when {
                            highlighted == cell -> mango.copy(alpha = 0.82f)
                            locked && cell == route.path.last() -> mint.copy(alpha = 0.48f)
                            else -> Color.White
                        }
                        Box(
                            Modifier
                                .weight(1f)
                                .height(92.dp)
                                .background(color, RoundedCornerShape(25.dp))
                                .clickable(enabled = accepting && !locked) {
                                    if (cell == route.path.last()) {
                                        locked = true
                                        // A round counts toward the score only if no wrong tap
                                        // came before the right one; roundHadMistake is cleared
                                        // when the round advances.
                                        val firstTry = !roundHadMistake
                                        if (firstTry) firstTryCorrect += 1
                                        speaker.phrase(if (firstTry) "真棒" else "再试一次")
                                        feedback = if (firstTry) "找对啦，小球停这里啦"
                                        else "找对啦，再试时会更稳"
                                    } else {
                                        roundHadMistake = true
                                        wrongAttempt += 1
                                        speaker.phrase("再试一次")
                                        // This pause must stay shorter than the 720 ms wait in the
                                        // advance effect: setting locked to true starts that
                                        // effect, and unlocking cancels it. A pause of 720 ms or
                                        // more would move to the next round as if the answer were
                                        // right.
                                        scope.launch {
                                            locked = true
                                            feedback = "小球停在另一处，再看一遍"
                                            delay(430)
                                            // Unlock before bumping replayToken, because the
                                            // playback effect returns at once while locked is true
                                            // and the replay would be skipped.
                                            locked = false
                                            replayToken += 1
                                        }
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) { Text(if (highlighted == cell) "●" else "", fontSize = 48.sp, fontWeight = FontWeight.ExtraBold, color = ink) }
                    }
                }
            }
        }
        // Disabled while locked so a replay can't start during the advance or wrong-tap pause.
        TextButton(onClick = { replayToken += 1 }, enabled = !locked) { Text("再看一次") }
        // Only the intro and correct-answer messages count as positive; the wrong-tap message does
        // not.
        Feedback(feedback, positive = feedback.contains("先看") || feedback.contains("找对"))
        Spacer(Modifier.weight(1f))
    }
}
