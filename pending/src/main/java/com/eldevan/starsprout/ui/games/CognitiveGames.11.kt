package com.eldevan.starsprout.ui.games

import android.os.SystemClock
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

@Composable
fun SchulteGridGame(onComplete: (Int, Int) -> Unit) {
    val speaker = rememberGameSpeaker("schulte_grid")
    val startedAt = remember { SystemClock.elapsedRealtime() }
    // The order is shuffled once and kept across recompositions, so the grid does not reorder
    // after each tap.
    val numbers = remember { (1..16).shuffled() }
    var expected by remember { mutableIntStateOf(1) }
    var mistakes by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("从 1 开始按顺序点数字，别跳号。") }
    var locked by remember { mutableStateOf(false) }
    // Counts every wrong tap.
    var wrongAttempt by remember { mutableIntStateOf(0) }

    Column(modifier = Modifier.fillMaxWidth()) {
        // The 16 numbers form a 4 by 4 grid.
        numbers.chunked(4).forEach { rowNumbers ->
            Row(modifier = Modifier.fillMaxWidth()) {
                rowNumbers.forEach { number ->
                    Button(
                        onClick = {
                            if (number == expected) {
                                if (expected == 16) {
                                    // Disabling every button stops further taps, so onComplete
                                    // fires once per round.
                                    locked = true
                                    feedback = "全部数字都找到了！"
                                    // Whole seconds since the grid was first composed, truncated,
                                    // so 30.9 s counts as 30; elapsedRealtime is unaffected by
                                    // wall-clock changes.
                                    val seconds = ((SystemClock.elapsedRealtime() - startedAt) / 1000L).toInt()
                                    // Lose 5 points per mistake and 1 point per second beyond 22 seconds, kept within 40..100.
                                    val score = max(40, min(100, 100 - mistakes * 5 - max(0, seconds - 22)))
                                    // With 2 mistakes and 30 s the score is 100 - 10 - 8 = 82,
                                    // which gives 2 stars.
                                    val stars = if (score >= 88) 3 else if (score >= 70) 2 else 1
                                    speaker.wonderful()
                                    onComplete(score, stars)
                                } else {
                                    expected += 1
                                    feedback = "很好，继续找 $expected"
                                }
                            } else {
                                mistakes += 1
                                wrongAttempt += 1
                                // A wrong tap leaves expected unchanged, so the child must still
                                // find the same number.
                                feedback = "先找 $expected"
                                speaker.oops()
                            }
                        },
                        enabled = !locked,
                        modifier = Modifier.weight(1f).padding(2.dp),
                    ) {
                        Text(number.toString())
                    }
                }
            }
        }
        Text(feedback)
    }
}
