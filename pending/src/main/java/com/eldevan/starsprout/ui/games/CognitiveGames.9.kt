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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

@Composable
fun OddOneOutGame(onComplete: (Int, Int) -> Unit) {
    val puzzles = remember {
        listOf(
            OddPuzzle(listOf("🍎", "🍌", "🍓", "🚗"), "🚗", "三个能吃，一个不能吃"),
            OddPuzzle(listOf("🐶", "🐱", "🐰", "🌳"), "🌳", "谁不是动物？"),
            OddPuzzle(listOf("🚌", "🚲", "✈️", "🍰"), "🍰", "谁不是交通工具？"),
            OddPuzzle(listOf("🔺", "🔵", "🟩", "🐟"), "🐟", "谁不是图形？"),
            OddPuzzle(listOf("🥄", "🍴", "🥢", "👟"), "👟", "吃饭时不用谁？")
        )
    }
    var round by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("找出不是同一类的一个") }
    var locked by remember { mutableStateOf(false) }
    // Clamps the index so a round past the end still shows the last puzzle instead of throwing.
    val puzzle = puzzles[round.coerceAtMost(puzzles.lastIndex)]

    // Once a round is locked, pause briefly, then finish the game or move to the next round.
    LaunchedEffect(locked) {
        // The effect also runs on first composition and whenever locked is reset to false; only a
        // true value should advance.
        if (!locked) return@LaunchedEffect
        delay(550)
        // On the last round locked stays true, so taps stay disabled and onComplete is called
        // once.
        if (round == puzzles.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect, puzzles.size)
            onComplete(result.score, result.stars)
        } else {
            // Setting locked back to false re-enables taps and restarts this effect, which then
            // returns at the early check.
            round += 1
            roundHadMistake = false
            locked = false
            feedback = "找出不是同一类的一个"
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 620.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text("谁是卧底", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("${round + 1}/${puzzles.size}", color = softInk, fontWeight = FontWeight.Bold)
        }
        Text(puzzle.hint, color = softInk, fontSize = 19.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)

        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Four items become a 2x2 grid. With an odd count, the last row's single box takes the
            // full width.
            puzzle.items.chunked(2).forEach { row ->
                Row(
                    Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    row.forEach { item ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(Color.White, RoundedCornerShape(25.dp))
                                .clickable(enabled = !locked) {
                                    if (item == puzzle.answer) {
                                        // Only a round with no wrong tap counts. For example, 3
                                        // clean rounds out of 5 gives resultFromFirstTries(3, 5).
                                        if (!roundHadMistake) firstTryCorrect += 1
                                        feedback = "找对了！"
                                        locked = true
                                    } else {
                                        // A wrong tap does not lock the round, so the player can
                                        // keep guessing, but this round no longer counts.
                                        roundHadMistake = true
                                        feedback = "再找找看"
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) { Text(item, fontSize = 54.sp) }
                    }
                }
            }
        }
        // Only the success message contains this text, so it picks the positive style.
        Feedback(feedback, good = feedback.contains("找对"))
    }
}
