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
import java.util.Locale

@Composable
fun StoryPuzzleGame(onComplete: (score: Int, stars: Int) -> Unit) {
    // Remembered so the rotation is drawn once per composition and stays fixed across
    // recompositions while round indexes into it.
    val session = remember { LevelRotation.indices("jigsaw", storyPuzzles.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var picked by remember { mutableStateOf(emptyList<String>()) }
    var selected by remember { mutableStateOf<String?>(null) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("从故事最开始的一张图点起") }
    // The clamp keeps the lookup inside session even if round were ever beyond the last index.
    val puzzle = storyPuzzles[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()
    // Once a round is solved, wait briefly, then finish the game or move on to the next picture set.
    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        // The pause keeps the solved row and praise visible before the next round; if the screen
        // leaves composition first, the delay is cancelled and nothing advances.
        delay(760)
        // The last round reports the result instead of incrementing, so round never goes past
        // session.lastIndex.
        if (round == session.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect, session.size)
            onComplete(result.score, result.stars)
        } else {
            round += 1
            picked = emptyList()
            selected = null
            locked = false
            roundHadMistake = false
            feedback = "从故事最开始的一张图点起"
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .widthIn(max = 760.dp)
            .answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column {
                Text(
                    "故事拼图",
                    color = ink,
                    fontWeight = FontWeight.Bold,
                    fontSize = 23.sp
                )
                Text(
                    puzzle.title,
                    color = softInk,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.weight(1f))
            Text(
                "第 ${round + 1}/${session.size} 图",
                color = purple,
                fontWeight = FontWeight.Bold
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                puzzle.prompt,
                color = softInk,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            QuestionReader(puzzle.prompt, speaker, Locale.SIMPLIFIED_CHINESE)
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.Top
        ) {
            // There is one slot per story step; slot index shows picked[index], or a numbered
            // placeholder while still empty.
            repeat(puzzle.steps.size) { index ->
                val step = picked.getOrNull(index)?.let(puzzle::step)
                Column(
                    Modifier
                        .weight(1f)
                        .height(116.dp)
                        .background(
                            if (step == null) {
                                sky.copy(alpha = 0.17f)
                            } else {
                                mint.copy(alpha = 0.19f)
                            },
                            RoundedCornerShape(22.dp)
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        step?.icon ?: "?",
                        fontSize = 42.sp
                    )
                    Text(
                        step?.caption ?: "第 ${index + 1} 格",
                        color = if (step == null) {
                            purple
                        } else {
                            ink
                        },
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        Text(
            "点图片，把故事按顺序排好",
            Modifier.align(Alignment.CenterHorizontally),
            color = ink,
            fontWeight = FontWeight.Bold
        )
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            puzzle.choices.forEach { id ->
                val step = puzzle.step(id)
                // Disabling picked choices keeps each id in picked at most once.
                val alreadyPicked = id in picked
                Column(
                    Modifier
                        .weight(1f)
                        .height(118.dp)
                        .background(if (selected == id) mango.copy(alpha = 0.27f) else Color.White, RoundedCornerShape(24.dp))
                        .clickable(enabled = !locked && !alreadyPicked) {
                            selected = id
                            speaker.speak(step.caption, Locale.SIMPLIFIED_CHINESE)
                            val next = picked + id
                            picked = next
                            // A round counts as solved only once every slot is filled and each
                            // picked id sits at its own position; a partial or out-of-order row is
                            // never judged until the last slot is filled.
                            if (next.size == puzzle.steps.size && next.all(puzzle::isAt)) {
                                // A round adds at most one, and only if it had no reset, so with 5
                                // rounds a child who needed a retry once ends with 4.
                                if (!roundHadMistake) firstTryCorrect += 1
                                feedback = "故事拼好了，真棒！"
                                locked = true
                            } else if (next.size == puzzle.steps.size) {
                                selected = null
                                feedback =
                                    if (next.first().let(puzzle::position) != 0) {
                                        "第一张图选得不对，再想想故事最开始在哪里"
                                    } else {
                                        "再听听哪一张图在前面"
                                    }
                                // This flag stays set until the next round starts, so any reset in
                                // a round denies that round its first-try credit.
                                roundHadMistake = true
                                // Only the changing count matters here; answerShake is keyed on
                                // it, so each full wrong attempt triggers a new shake.
                                wrongAttempt += 1
                                picked = emptyList()
                                selected = null
                            }
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        step.icon,
                        fontSize = 46.sp
                    )
                    Text(
                        step.caption,
                        color = ink,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        Feedback(
            feedback,
            positive = feedback.contains("故事") ||
                feedback.contains("拼好")
        )
        Spacer(Modifier.weight(1f))
    }
}
