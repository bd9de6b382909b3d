/*
 * Two timer-driven Compose mini-games that play a fixed script and then report a score and a star
 * count through onComplete. Each game keeps its state in remembered Compose state. A
 * LaunchedEffect keyed on a running flag calls an advance function on a fixed delay until the
 * script ends. In the fruit game, a fruit falls one row per tick through a 5 by 4 grid and is
 * judged against the basket column when it leaves the bottom row. In the light game, each tick
 * moves to the next signal, and taps on the circle count as green hits or red mistakes, at most
 * one per signal. Each start button resets every counter before it sets running.
 */
package com.eldevan.starsprout.ui.games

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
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
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.PrimaryButton
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun FruitCatcherGame(onComplete: (score: Int, stars: Int) -> Unit) {
    // Ten scripted columns, so every round drops exactly ten fruits; each value must stay within
    // 0..3 to land on one of the four lanes.
    val columnSequence = remember { listOf(0, 2, 3, 1, 3, 0, 1, 2, 0, 3) }
    // Indexed by droppedCount, so fruit n uses glyph n; the list has the same length as
    // columnSequence.
    val fruitGlyphs = remember { listOf("🍎", "🍌", "🍓", "🍊", "🍐", "🍇", "🍑", "🥝", "🍒", "🍋") }
    var running by remember { mutableStateOf(false) }
    // The basket starts in column 1, and the arrow buttons keep it within 0..3.
    var basketIndex by remember { mutableIntStateOf(1) }
    var fruitColumn by remember { mutableIntStateOf(0) }
    // The row runs from 0 at the top to 4, the last grid row just above the basket.
    var fruitRow by remember { mutableIntStateOf(0) }
    var droppedCount by remember { mutableIntStateOf(0) }
    var caughtCount by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("移动篮子，接住掉下来的水果") }
    val scope = rememberCoroutineScope()

    // Runs once per tick and moves the fruit down one row. A fruit on row 4 is judged on the
    // following tick, so the player can still move the basket while it sits there.
    fun advanceFruit() {
        if (fruitRow < 4) {
            fruitRow += 1
        } else {
            val caught = fruitColumn == basketIndex
            if (caught) caughtCount += 1
            feedback = if (caught) "接住啦！" else "水果跑掉了，继续看准"
            droppedCount += 1
            // droppedCount has already been bumped here, so after the tenth fruit it equals 10 and
            // the round ends.
            if (droppedCount >= columnSequence.size) {
                running = false
                // Each catch is worth 10 points, for example 8 catches give 80 and 3 stars, 5 give
                // 50 and 2 stars, and anything lower gives 1 star.
                val score = caughtCount * 10
                val stars = when {
                    score >= 80 -> 3
                    score >= 50 -> 2
                    else -> 1
                }
                // onComplete is launched on the remembered scope rather than called inline inside
                // this state update.
                scope.launch { onComplete(score, stars) }
            } else {
                fruitRow = 0
                // droppedCount now indexes the next fruit, so after the first fruit the index is 1
                // and the fruit drops in column 2.
                fruitColumn = columnSequence[droppedCount]
            }
        }
    }

    // Setting running to true restarts this effect and starts the loop. When running turns false,
    // the running check ends the loop.
    LaunchedEffect(running) {
        while (running) {
            // At 520 ms per tick, a fruit takes five ticks from row 0 until it is judged, about
            // 2.6 seconds.
            delay(520)
            // The check is repeated after the delay because running may have changed while the
            // coroutine was suspended.
            if (running) advanceFruit()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 650.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text("接水果", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // The total of 10 is written out here and matches the length of columnSequence.
            Text("🍎 $caughtCount / 10", color = purple, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        }

        // The intro shows only before the first round. After a round, droppedCount stays at 10, so
        // the board stays on screen with no fruit and disabled arrows.
        if (!running && droppedCount == 0) {
            Spacer(Modifier.weight(1f))
            Text("🍎", fontSize = 66.sp)
            Text(
                "水果会从四条小路落下来\n用左右按钮移动篮子",
                fontSize = 19.sp,
                color = softInk,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // All counters are reset before running flips, so the first tick starts from a clean
            // state.
            PrimaryButton("开始接水果", Modifier.widthIn(max = 420.dp)) {
                basketIndex = 1
                fruitColumn = columnSequence.first()
                fruitRow = 0
                droppedCount = 0
                caughtCount = 0
                feedback = "看准水果落下的小路"
                running = true
            }
            Spacer(Modifier.weight(1f))
        } else {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(Color.White.copy(alpha = 0.82f), RoundedCornerShape(23.dp))
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Five rows match fruitRow values 0..4.
                repeat(5) { row ->
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        repeat(4) { column ->
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight()
                                    .background(sky.copy(alpha = 0.08f), RoundedCornerShape(11.dp)),
                                contentAlignment = Alignment.Center,
                            ) {
                                if (running && row == fruitRow && column == fruitColumn) {
                                    // coerceAtMost keeps the glyph index in range even if
                                    // droppedCount reaches the list size.
                                    Text(
                                        fruitGlyphs[droppedCount.coerceAtMost(fruitGlyphs.lastIndex)],
                                        fontSize = 31.sp,
                                    )
                                }
                            }
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth().height(53.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The basket row uses the same four equal-weight columns as the grid, so the
                    // basket lines up under the lanes.
                    repeat(4) { column ->
                        Box(
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            contentAlignment = Alignment.Center,
                        ) {
                            if (column == basketIndex) Text("🧺", fontSize = 39.sp)
                        }
                    }
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(22.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The enabled bounds are what keep basketIndex within 0..3, because the click
                // handlers themselves do no range check.
                CatcherControl("←", enabled = running && basketIndex > 0) { basketIndex -= 1 }
                CatcherControl("→", enabled = running && basketIndex < 3) { basketIndex += 1 }
            }
            // The good or bad style is chosen from the message text, so the run-away phrase here
            // must match the one set in advanceFruit.
            Feedback(feedback, good = !feedback.contains("跑掉"))
        }
    }
}

/**
 * Draws a fixed-size arrow button. When disabled it greys out and ignores clicks.
 */
@Composable
private fun CatcherControl(label: String, enabled: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(116.dp, 60.dp)
            .background(if (enabled) purple else softInk.copy(alpha = 0.22f), RoundedCornerShape(19.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun RedLightGreenLightGame(onComplete: (score: Int, stars: Int) -> Unit) {
    // Twelve signals, seven of them green; the true entries are what greenTotal counts when
    // scoring.
    val signalSequence = remember { listOf(true, false, true, true, false, true, false, true, true, false, true, false) }
    var running by remember { mutableStateOf(false) }
    var signalIndex by remember { mutableIntStateOf(0) }
    // Limits scoring to one tap per signal, and is cleared whenever the signal advances.
    var tappedThisSignal by remember { mutableStateOf(false) }
    var greenHit by remember { mutableIntStateOf(0) }
    var redTapCount by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("绿灯点一下，红灯要停住") }
    val scope = rememberCoroutineScope()
    // Recomputed on every recomposition from the current index; the coerce keeps the lookup in
    // range.
    val isGreen = signalSequence[signalIndex.coerceAtMost(signalSequence.lastIndex)]

    // Flags a green that was never tapped, then either ends the game on the last signal or moves
    // to the next one.
    fun advanceSignal() {
        if (signalSequence[signalIndex] && !tappedThisSignal) {
            feedback = "错过一盏绿灯，下一盏加油"
        }
        // The last signal is still judged above before scoring, and signalIndex stays at lastIndex
        // afterwards.
        if (signalIndex == signalSequence.lastIndex) {
            running = false
            val greenTotal = signalSequence.count { it }
            // Integer maths gives an example: 6 of 7 greens and one red tap give 600/7 = 85, minus
            // 8 = 77, so 2 stars. No taps at all give 0, which is lifted to 30.
            val score = (100 * greenHit / greenTotal - redTapCount * 8).coerceIn(30, 100)
            val stars = when {
                score >= 85 -> 3
                score >= 65 -> 2
                else -> 1
            }
            scope.launch { onComplete(score, stars) }
        } else {
            signalIndex += 1
            tappedThisSignal = false
        }
    }

    LaunchedEffect(running) {
        while (running) {
            // At 1050 ms per signal, a full run of 12 signals lasts about 12.6 seconds.
            delay(1050)
            if (running) advanceSignal()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 620.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text("红灯绿灯", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // The counter shows the current signal as a 1-based position out of the total.
            Text(
                if (running) "${signalIndex + 1}/${signalSequence.size}" else "准备",
                color = softInk,
                fontWeight = FontWeight.Bold,
            )
        }

        Spacer(Modifier.weight(0.3f))
        Box(
            modifier = Modifier
                .size(170.dp)
                .background(
                    if (!running) softInk.copy(alpha = 0.18f) else if (isGreen) mint else coral,
                    CircleShape,
                )
                .clickable(enabled = running && !tappedThisSignal) {
                    // Setting this first disables the clickable until advanceSignal clears it, so
                    // repeated taps within one signal are ignored.
                    tappedThisSignal = true
                    if (isGreen) {
                        greenHit += 1
                        feedback = "绿灯出发，做对啦！"
                    } else {
                        redTapCount += 1
                        feedback = "红灯要停住，下次忍一忍"
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                if (!running) "🚦" else if (isGreen) "走" else "停",
                color = Color.White,
                fontSize = 50.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        Text(
            if (running) {
                if (isGreen) "现在可以点！" else "小手停住"
            } else {
                "看灯行动"
            },
            fontSize = 22.sp,
            color = ink,
            fontWeight = FontWeight.Bold,
        )

        // The start button shows only before the first run. After a run, signalIndex stays at
        // lastIndex, so only the final feedback remains.
        if (!running && signalIndex == 0) {
            Text(
                "看到绿色时点大圆灯\n看到红色时什么都不要做",
                color = softInk,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            PrimaryButton("开始挑战", Modifier.widthIn(max = 420.dp)) {
                signalIndex = 0
                tappedThisSignal = false
                greenHit = 0
                redTapCount = 0
                feedback = "看灯行动"
                running = true
            }
        } else {
            // Whether the feedback is positive is read from the message text, so the red-light and
            // missed-green phrases set above must keep these exact words.
            val positive = !feedback.contains("红灯") && !feedback.contains("错过")
            Feedback(feedback, good = positive)
        }
        Spacer(Modifier.weight(0.3f))
    }
}
