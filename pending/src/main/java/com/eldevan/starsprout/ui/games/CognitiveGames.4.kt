package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

private val oneLinePatterns = emptyList<OneLinePattern>()
@Composable
fun OneLineGame(onComplete: (Int, Int) -> Unit) {
    // Remembered so the chosen pattern order stays fixed across recompositions; each entry indexes
    // into oneLinePatterns.
    val session = remember { LevelRotation.indices("one-line", oneLinePatterns.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    // Each piece of state is kept as its holder as well as a delegate, so oneLineBoxContent can
    // read and write the same values this screen renders and reacts to.
    val visitedState = remember { mutableStateOf(listOf<Int>()) }
    var visited by visitedState
    val firstTryCorrectState = remember { mutableIntStateOf(0) }
    val firstTryCorrect by firstTryCorrectState
    val roundHadMistakeState = remember { mutableStateOf(false) }
    var roundHadMistake by roundHadMistakeState
    val lockedState = remember { mutableStateOf(false) }
    var locked by lockedState
    val feedbackState = remember { mutableStateOf("从星星开始，一笔走过所有圆点") }
    var feedback by feedbackState
    val wrongAttemptState = remember { mutableIntStateOf(0) }
    val wrongAttempt by wrongAttemptState
    // Clamping keeps the lookup in range, so the last pattern stays shown even if round moves past
    // session.lastIndex.
    val current = oneLinePatterns[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // Once a drawing is finished, pause briefly, then finish the session or move to the next pattern.
    LaunchedEffect(locked) {
        // The effect restarts whenever locked changes, including when it is reset to false below;
        // that restart must do nothing.
        if (!locked) return@LaunchedEffect
        delay(680)
        // Only the last round reports a result; the score comes from first-try successes out of
        // the number of patterns in the session.
        if (round == session.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect, session.size)
            onComplete(result.score, result.stars)
        } else {
            round += 1
            visited = emptyList()
            // Unlocking happens together with the reset of visited, mistake and prompt, so the
            // next pattern starts from a clean state.
            locked = false
            roundHadMistake = false
            feedback = "从星星开始，一笔走过所有圆点"
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .widthIn(max = 680.dp)
            .answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(13.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column {
                Text("神奇一笔画", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(current.name, color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            // round is zero-based, so round 0 of a five-pattern session shows as 1/5.
            Text("第 ${round + 1}/${session.size} 图", color = purple, fontWeight = FontWeight.Bold)
        }
        QuestionReader("从星星开始，沿着小路依次点过每个圆点", speaker)

        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(sky.copy(0.12f), RoundedCornerShape(28.dp)),
        ) {
            oneLineBoxContent(
                current,
                visitedState,
                speaker,
                lockedState,
                roundHadMistakeState,
                wrongAttemptState,
                feedbackState,
                firstTryCorrectState,
                this
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
            // One dot per route step; the first visited.size dots are filled to show progress.
            repeat(current.route.size) { index ->
                Box(
                    Modifier
                        .size(13.dp)
                        .background(
                            if (index < visited.size) mint else sky.copy(0.20f),
                            RoundedCornerShape(10.dp)
                        )
                )
            }
        }
        // Only messages containing one of these two markers get success styling; all others use
        // the non-success style.
        Feedback(feedback, success = feedback.contains("开始") || feedback.contains("画完"))
    }
}

data class PixelCell(val row: Int, val col: Int, val color: Color)

data class PixelPattern(val name: String, val one: List<PixelCell>, val two: List<PixelCell>)

data class OneLinePattern(
    val name: String,
    val points: List<Pair<Float, Float>>,
    val route: List<Int>
)

data class MemoryPair(val id: Int, val emoji: String, val label: String)
