package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
private fun SequenceMemoryGame(onComplete: (Int, Int) -> Unit) {
    val speaker = rememberGameSpeaker()
    val scope = rememberCoroutineScope()
    val sequences = remember {
        listOf(
            listOf("🐶", "🐱"),
            listOf("🐶", "🐱", "🐰"),
            listOf("🐶", "🐱", "🐰", "🦁"),
            listOf("🐱", "🐶", "🦁", "🐰"),
            listOf("🐴", "🦊", "🐨", "🐼"),
            listOf("🐸", "🐵", "🦄", "🐧")
        )
    }
    var round by remember { mutableIntStateOf(0) }
    var highlighted by remember { mutableStateOf<String?>(null) }
    var inputIndex by remember { mutableIntStateOf(0) }
    var accepting by remember { mutableStateOf(false) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("要按出刚才看到的顺序") }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var replayToken by remember { mutableIntStateOf(0) }
    // round indexes sequences directly, so it must stay within 0 until sequences.size.
    val currentSequence = sequences[round]

    // Changing round or replayToken cancels any playback still running and starts it again, so
    // taps stay off until the full sequence has been shown.
    LaunchedEffect(round, replayToken) {
        accepting = false
        inputIndex = 0
        highlighted = null
        feedback = if (replayToken == 0) "看一看" else "再看一次 ${round + 1}/${sequences.size}"
        delay(500)
        currentSequence.forEach {
            highlighted = it
            flashSymbol { highlighted }
            highlighted = null
            // The short gap keeps back-to-back flashes apart.
            delay(120)
        }
        feedback = "轮到宝贝按"
        accepting = true
    }

    EvaluationGameFrame(
        rules = "先看一遍发光顺序，再按出同样顺序。记住就按对，按错也会再看一次，慢慢来。",
        objective = "目标：把所有顺序都按对",
        hint = "${feedback}\n${when (round) {
            0 -> "长度：2 个"
            1 -> "长度：3 个"
            else -> "长度：4 个"
        }}",
        stats = "进度 ${round + 1}/${sequences.size}\n当前已按 $inputIndex/${currentSequence.size}"
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            currentSequence.indices.forEach { index ->
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = if (index < inputIndex) Green else BoxBackgroundColorWhite
                    )
                ) {
                    Text(
                        text = if (index < inputIndex) "✓" else "•",
                        fontSize = 22.sp,
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp)
                    )
                }
            }
        }

        Text(if (highlighted != null) "正在发光: $highlighted" else "准备接收你的点击", color = TextPrimary, fontSize = 18.sp)

        ComposeFlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(
                12.dp,
                Alignment.CenterHorizontally
            ),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp)
        ) {
            // Each symbol in the sequence appears once as a button, in random order, so the order
            // shown on screen gives no hint.
            currentSequence.distinct().shuffled().forEach { symbol ->
                GameOptionButton(symbol, enabled = accepting) {
                    highlighted = symbol
                    scope.launch { flashSymbol { highlighted } }
                    // A wrong tap ends this attempt and replays the sequence.
                    if (symbol != currentSequence[inputIndex]) {
                        // Once set, this round no longer counts toward firstTryCorrect, even if a
                        // later replay is entered correctly.
                        roundHadMistake = true
                        accepting = false
                        wrongAttempt++
                        feedback = "差一点，再看一次顺序"
                        speaker.oops()
                        scope.launch {
                            replayAfterMistake { replayToken }
                        }
                        return@GameOptionButton
                    }

                    inputIndex++
                    if (inputIndex == currentSequence.size) {
                        if (!roundHadMistake) firstTryCorrect++
                        accepting = false
                        feedback = "顺序全记住了！"
                        speaker.wonderful()
                        scope.launch {
                            advanceAfterRound({ sequences }, onComplete, { round }, { firstTryCorrect }, { roundHadMistake })
                        }
                    } else {
                        feedback = "对了，继续"
                    }
                }
            }
        }

        if (wrongAttempt > 0) {
            // Counts the first showing plus one replay per mistake; two mistakes show 3.
            Text("这轮一共看了 ${wrongAttempt + 1} 次", color = TextSecondary)
        }

        Text("顺序记住了，这个记忆力就很棒了", color = TextSecondary)
    }
}
