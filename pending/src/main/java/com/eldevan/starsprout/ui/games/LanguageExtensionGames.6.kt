package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SentenceMakerGame(onComplete: (Int, Int) -> Unit) {
    val context = LocalContext.current
    val speaker = remember { GameSpeaker(context) }
    var round by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf(listOf<String>()) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("") }

    // The modulo only guards the index; round never reaches sentenceBank.size, because the last
    // round calls onComplete instead of advancing.
    val current = sentenceBank[round % sentenceBank.size]
    // Keyed on round, so the button order stays fixed across recompositions within a round and is
    // reshuffled only when a new round starts.
    val shuffledWords = remember(round) { current.answer.shuffled() }

    // Words must be picked in the order of the answer; a wrong pick marks the round as not first-try.
    fun pick(word: String) {
        // Picks are ignored once the round is locked, and a word already placed cannot be placed
        // again.
        if (!locked && !selected.contains(word)) {
            // selected.size stays below answer.size here, because the round locks as soon as both
            // lists have the same length.
            if (word != current.answer[selected.size]) {
                roundHadMistake = true
                wrongAttempt = wrongAttempt + 1
                feedback = "Oops，先想想句子开头是谁"
                speaker.oops()
                return
            }
            selected = selected + word
            if (selected.size == current.answer.size) {
                // A round counts as first-try only if no wrong pick happened anywhere in it.
                if (!roundHadMistake) {
                    firstTryCorrect = firstTryCorrect + 1
                }
                locked = true
                feedback = "句子完成啦！"
                speaker.wonderful()
            } else {
                feedback = "排得对，继续点下一张"
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceEvenly) {
        Text(feedback, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color(0xFF172B4D))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            current.answer.forEachIndexed { index, _ ->
                Text(
                    selected.getOrNull(index) ?: "____",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF172B4D),
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            shuffledWords.forEach { word ->
                Button(onClick = { pick(word) }) { Text(word, fontSize = 22.sp) }
            }
        }
        if (locked) {
            Button(onClick = {
                if (round + 1 >= sentenceBank.size) {
                    // Reports first-try rounds out of all rounds, for example 3 and 5 when three
                    // of five sentences had no mistakes.
                    onComplete(firstTryCorrect, sentenceBank.size)
                } else {
                    round = round + 1
                    selected = emptyList()
                    roundHadMistake = false
                    locked = false
                    feedback = ""
                }
            }) { Text("下一题", fontSize = 22.sp) }
        }
    }
}
