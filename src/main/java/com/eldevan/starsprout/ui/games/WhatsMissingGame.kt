/*
 * Runs a four-round memory game. Each round shows five items for two seconds, then masks one, and
 * the player picks that item from three choices. One LaunchedEffect is keyed on round and runs the
 * preview, then hides the item. A second is keyed on locked: after a right answer it pauses, then
 * advances or finishes. Rounds answered right with no earlier wrong pick are counted and passed
 * through resultFromFirstTries to onComplete as score and stars.
 */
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
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

// Memory game: all items are shown for a moment, then one hides and the player
// picks which one is gone.
@Composable
fun WhatsMissingGame(onComplete: (Int, Int) -> Unit) {
    // Each MissingRound holds the items in order, the index of the one that hides, and the
    // choices. The hidden item must be among the choices: round one hides index 2, 🐰, which is
    // also its first choice.
    val rounds = remember {
        listOf(
            MissingRound(listOf("🐶", "🐱", "🐰", "🐼", "🦊"), 2, listOf("🐰", "🐸", "🐯")),
            MissingRound(listOf("🍎", "🍌", "🍓", "🍇", "🍊"), 3, listOf("🍉", "🍇", "🍋")),
            MissingRound(listOf("🚗", "🚌", "🚲", "🚂", "✈️"), 1, listOf("🚤", "🚌", "🚕")),
            MissingRound(listOf("☀️", "🌙", "⭐️", "☁️", "🌈"), 4, listOf("🌈", "⚡️", "❄️"))
        )
    }
    var round by remember { mutableIntStateOf(0) }
    var showingAll by remember { mutableStateOf(true) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    // Set by any wrong pick, so a later right pick in the same round does not count toward
    // firstTryCorrect. It is cleared when the game moves to the next round.
    var roundHadMistake by remember { mutableStateOf(false) }
    // True from a right pick until the next round starts. It disables every choice and triggers
    // the advance effect.
    var locked by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("认真看，记住每一位朋友") }
    // Only ever increments, and each wrong pick changes the value handed to answerShake.
    var wrongAttempt by remember { mutableIntStateOf(0) }
    // The clamp keeps the index inside the list. round itself stops at lastIndex, because the last
    // round completes instead of incrementing.
    val current = rounds[round.coerceAtMost(rounds.lastIndex)]
    val speaker = rememberGameSpeaker()

    // Restarts whenever round changes, including at first composition. Each round therefore begins
    // with a two-second preview, and taps stay disabled until the item is masked.
    LaunchedEffect(round) {
        showingAll = true
        feedback = "认真看，记住每一位朋友"
        delay(2_000)
        showingAll = false
        feedback = "谁不见了？"
    }

    // Also fires when locked returns to false, and then exits at once. On the last round locked
    // stays true, so the choices remain disabled after onComplete.
    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        delay(600)
        // With four rounds, a right pick on round index 3 ends the game, while earlier rounds move
        // on to the next.
        if (round == rounds.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect, rounds.size)
            onComplete(result.score, result.stars)
        } else {
            round++
            roundHadMistake = false
            locked = false
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 760.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth()) {
            Text("谁消失了？", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("${round + 1}/${rounds.size}", color = softInk, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.weight(0.4f))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            current.items.forEachIndexed { index, item ->
                val hidden = !showingAll && index == current.missing
                Box(
                    Modifier.weight(1f).height(90.dp)
                        .background(if (hidden) mango.copy(alpha = .18f) else Color.White, RoundedCornerShape(21.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(if (hidden) "❓" else item, fontSize = 39.sp)
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (showingAll) "看一看，马上会有一位朋友躲起来" else "刚才这里是谁？",
                color = softInk,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            QuestionReader(if (showingAll) "请记住每一位朋友" else "谁不见了？", speaker)
        }
        Spacer(Modifier.weight(0.3f))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            current.choices.forEach { item ->
                Box(
                    Modifier.weight(1f).height(105.dp)
                        .background(Color.White, RoundedCornerShape(23.dp))
                        .clickable(enabled = !showingAll && !locked) {
                            // A pick is right when the tapped choice text equals items[missing].
                            // No other check is made.
                            if (item == current.items[current.missing]) {
                                if (!roundHadMistake) firstTryCorrect++
                                feedback = "对了！"
                                locked = true
                            } else {
                                roundHadMistake = true
                                feedback = "再想一想"
                                wrongAttempt++
                            }
                        },
                    contentAlignment = Alignment.Center
                ) { Text(item, fontSize = 47.sp) }
            }
        }
        // The flag is true for the opening prompt and the right-answer message. It is false for
        // the question and the retry message.
        Feedback(feedback, Modifier, feedback.contains("记住") || feedback.contains("对了"))
        Spacer(Modifier.weight(0.4f))
    }
}
