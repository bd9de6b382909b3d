package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
fun WordShooterGame(onComplete: (Int, Int) -> Unit) {
    // Remembered so the question set stays fixed across recompositions.
    val questions = remember { createWordShotQuestions() }
    val speaker = rememberGameSpeaker()
    var round by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<String?>(null) }
    var locked by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("") }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    // round only advances while round + 1 < questions.size, so this index stays in range. An empty
    // question list would throw here.
    val current = questions[round]

    fun speakTarget() {
        speaker.readQuestion("Shoot the ${current.answer}")
    }

    // Keyed on round, so the target is spoken once per new round rather than on every
    // recomposition.
    LaunchedEffect(round) { speakTarget() }

    Column {
        Button(onClick = { speakTarget() }) { Text("🔊") }
        current.option.forEach { choice ->
            Button(
                enabled = !locked,
                onClick = {
                    selected = choice.word
                    if (choice.word == current.answer) {
                        // Only rounds without a wrong shot count as first-try hits.
                        if (!roundHadMistake) firstTryCorrect++
                        feedback = "击中啦！${choice.word.replaceFirstChar { it.uppercase() }} ${choice.emoji}"
                        // Locking disables every option, so a hit is scored once per round, and it
                        // is also what reveals the next button.
                        locked = true
                        speaker.wonderful()
                    } else {
                        roundHadMistake = true
                        wrongAttempt++
                        feedback = "没有击中目标，再听一次"
                        speaker.oops()
                    }
                }
            ) {
                Text("${choice.emoji} ${choice.word}")
            }
        }
        Text(feedback)
        if (locked) {
            Button(onClick = {
                if (round + 1 < questions.size) {
                    round++
                    roundHadMistake = false
                    selected = null
                    locked = false
                    feedback = ""
                } else {
                    // The last round keeps its state; only the totals are reported.
                    onComplete(firstTryCorrect, questions.size)
                }
            }) {
                Text("下一题")
            }
        }
    }
}
