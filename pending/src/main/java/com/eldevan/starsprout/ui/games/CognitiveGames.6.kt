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
import androidx.compose.foundation.layout.widthIn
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.Mascot
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Lights up a sequence of symbols, then lets the child tap it back in order.
@Composable
fun SequenceMemoryGame(onComplete: (Int, Int) -> Unit) {
    val symbols = remember {listOf("🔴", "🔵", "🟢", "🟡")}
    val sequences = remember {
        listOf(
            listOf("🔴", "🔵"),
            listOf("🟢", "🟡", "🔴"),
            listOf("🔵", "🔴", "🟡", "🟢"),
            listOf("🟡", "🟢", "🔵", "🔴", "🟡")
        )
    }
    var round by remember { mutableIntStateOf(0) }
    var replayToken by remember { mutableIntStateOf(0) }
    var highlighted by remember { mutableStateOf<String?>(null) }
    var inputIndex by remember { mutableIntStateOf(0) }
    var accepting by remember { mutableStateOf(false) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("看小灯依次亮起") }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    // Clamping keeps the index valid even if round goes past the last sequence.
    val sequence = sequences[round.coerceAtMost(sequences.lastIndex)]
    val scope = rememberCoroutineScope()
    val speaker = rememberGameSpeaker()
    // Plays the sequence again whenever the round changes or a replay is requested.
    LaunchedEffect(round, replayToken) {
        // Input is closed and reset before playback, so taps made while the lights play are
        // ignored.
        accepting = false
        inputIndex = 0
        feedback = "看小灯依次亮起"
        delay(500)
        sequence.forEach { symbol ->
            highlighted = symbol
            delay(520)
            highlighted = null
            delay(180)
        }
        accepting = true
        feedback = "轮到你啦"
    }
    fun handleTap(symbol: String) {
        if (!accepting) return
        // inputIndex is always below sequence.size here, because input closes as soon as the last
        // symbol is matched.
        if (symbol != sequence[inputIndex]) {
            roundHadMistake = true
            // Closes input during the pause and replay so extra taps can't advance inputIndex.
            accepting = false
            feedback = "差一点，再看一遍"
            speaker.speakWrong()
            wrongAttempt += 1
            scope.launch {
                delay(650)
                // Bumping the token restarts the effect above, which replays the same round and
                // resets inputIndex to 0. roundHadMistake stays set, so this round can no longer
                // count as first try.
                replayToken += 1
            }
            return
        }
        inputIndex += 1
        // Checked after the increment, so this is true once every symbol has been tapped in order.
        if (inputIndex == sequence.size) {
            if (!roundHadMistake) firstTryCorrect += 1
            accepting = false
            feedback = "真厉害"
            speaker.speakCorrect()
            scope.launch {
                delay(650)
                if (round == sequences.lastIndex) {
                    // Scores come from first-try rounds only, 20 each. With four rounds, all four
                    // clean gives 81 and 80, and three clean gives 61 and 60. The first value is
                    // one higher than the second and is capped at 100.
                    onComplete((1 + firstTryCorrect * 20).coerceAtMost(100), (firstTryCorrect * 20).coerceIn(0, 100))
                } else {
                    round += 1
                }
            }
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .widthIn(max = 620.dp)
            .answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth()) {
            Text("顺序记忆", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("第 ${round + 1} 关", color = softInk, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.weight(0.25f))
        Mascot(78)
        QuestionReader(if (accepting) "轮到你，请按刚才的顺序点" else "请记住小灯亮起的顺序", speaker)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Four symbols in pairs form a 2×2 grid.
            symbols.chunked(2).forEach { row ->
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { symbol ->
                        Box(
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(if (highlighted == symbol) mango.copy(0.55f) else Color.White, RoundedCornerShape(25.dp))
                                .clickable(enabled = accepting) { handleTap(symbol) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(symbol, fontSize = 50.sp)
                        }
                    }
                }
            }
        }
        // Only the mistake message contains this substring, so every other message shows as
        // positive.
        Feedback(feedback, ok = !feedback.contains("再看"))
    }
}
