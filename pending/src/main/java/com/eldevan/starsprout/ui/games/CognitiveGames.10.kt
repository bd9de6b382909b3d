package com.eldevan.starsprout.ui.games

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple

// Schulte grid: a shuffled 4x4 grid of the numbers 1 to 16 that are tapped in order.
@Composable
fun SchulteGridGame(onComplete: (Int, Int) -> Unit) {
    // Shuffled once and remembered, so the layout stays fixed across recompositions and only
    // changes when the game leaves composition.
    val numbers = remember { (1..16).shuffled() }
    val expectedState = remember { mutableIntStateOf(1) }
    val expected by expectedState
    val mistakesState = remember { mutableIntStateOf(0) }
    // Captured once at first composition from the monotonic clock, so changes to the wall clock do
    // not affect it.
    val startedAt = remember { SystemClock.elapsedRealtime() }
    val feedbackState = remember { mutableStateOf("从 1 开始，按顺序找数字") }
    val feedback by feedbackState
    val lockedState = remember { mutableStateOf(false) }
    val locked by lockedState
    val wrongAttemptState = remember { mutableIntStateOf(0) }
    val wrongAttempt by wrongAttemptState
    val speaker = rememberGameSpeaker()
    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 590.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text("数字寻宝", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // Expected goes past 16 once every number is found, which switches the label to the
            // finished text.
            Text(
                if (expected <= 16) "找 $expected" else "完成",
                color = purple,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        QuestionReader("请按从一到十六的顺序点击数字", speaker)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Sixteen numbers make four rows of four; every row and cell has weight 1, so the grid
            // fills the height left below the header.
            numbers.chunked(4).forEach { rowNumbers ->
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowNumbers.forEach { number ->
                        val onCellClick = remember(number, speaker, onComplete) {
                            {
                                tapCell(
                                    value = number,
                                    startedAt = startedAt,
                                    speaker = speaker,
                                    onComplete = onComplete,
                                    expected = expectedState,
                                    locked = lockedState,
                                    feedback = feedbackState,
                                    mistakes = mistakesState,
                                    wrongAttempt = wrongAttemptState,
                                )
                            }
                        }
                        // Only the numbers not yet found can be tapped, and none while locked.
                        val cellEnabled = !locked && number >= expected
                        // Numbers below expected are already found: they show a check on mint and
                        // are disabled.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(if (number < expected) mint else Color.White, RoundedCornerShape(16.dp))
                                .clickable(enabled = cellEnabled, onClick = onCellClick),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                if (number < expected) "✓" else "$number",
                                color = if (number < expected) Color.White else ink,
                                fontSize = 27.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
        // Correctness styling comes from the text alone: any message containing 先找 is shown as
        // wrong, so rewording that message changes how it is styled.
        Feedback(feedback, correct = !feedback.contains("先找"))
    }
}
