package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private fun tap(
    current: RouteMemoryPattern,
    speaker: GameSpeaker,
    accepting: MutableState<Boolean>,
    input: MutableState<List<Int>>,
    highlighted: MutableState<Int?>,
    roundHadMistake: MutableState<Boolean>,
    wrongAttempt: MutableIntState,
    feedback: MutableState<String>,
    firstTryCorrect: MutableIntState,
    index: Int,
) {
    // Drops taps while input is locked or the route is already complete, so
    // steps[input.value.size] below is always in range.
    if (!accepting.value || input.value.size >= current.steps.size) return
    // Set before the check, so a wrong tap is highlighted too.
    highlighted.value = index
    // The expected step is the one at the count of correct taps so far: with steps [2, 0, 3] and
    // input [2], only index 0 is accepted.
    if (index != current.steps[input.value.size]) {
        // 走错一步: 整条路从头重走, 并记一次错误
        roundHadMistake.value = true
        accepting.value = false
        input.value = emptyList()
        wrongAttempt.intValue += 1
        feedback.value = "这条路不对，小狐狸会再走一次"
        speaker.oops()
        return
    }
    // Assigns a new list rather than changing the old one, so the state holder sees a new value.
    input.value = input.value + index
    if (input.value.size == current.steps.size) {
        // tap never clears roundHadMistake, so a round that is finished after a retry does not
        // count as first-try correct.
        if (!roundHadMistake.value) {
            firstTryCorrect.intValue += 1
        }
        accepting.value = false
        feedback.value = "路线全记住啦！"
        speaker.wonderful()
    } else {
        feedback.value = "对啦，继续走"
    }
}

@Composable
private fun DirectionButton(
    directions: List<Pair<String, String>>,
    colors: List<Color>,
    current: RouteMemoryPattern,
    speaker: GameSpeaker,
    highlighted: MutableState<Int?>,
    accepting: MutableState<Boolean>,
    input: MutableState<List<Int>>,
    roundHadMistake: MutableState<Boolean>,
    wrongAttempt: MutableIntState,
    feedback: MutableState<String>,
    firstTryCorrect: MutableIntState,
    index: Int,
) {
    // directions and colors are read with the same index and must both have an entry for it.
    val (mark, label) = directions[index]
    Column(
        modifier = Modifier
            .size(width = 90.dp, height = 72.dp)
            .background(colors[index], RoundedCornerShape(21.dp))
            .border(
                if (highlighted.value == index) 6.dp else 0.dp,
                Color.White,
                RoundedCornerShape(21.dp),
            )
            .clickable(enabled = accepting.value) {
                tap(current, speaker, accepting, input, highlighted, roundHadMistake, wrongAttempt, feedback, firstTryCorrect, index)
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(mark, color = Color.White, fontSize = 36.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
