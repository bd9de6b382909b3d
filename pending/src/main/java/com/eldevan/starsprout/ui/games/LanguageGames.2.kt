package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.Mascot
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk

@Composable
fun EnglishListeningGame(onComplete: (Int, Int) -> Unit) {
    val content = rememberLearningContent()
    val questions = remember(content) { makeEnglishListeningQuestions(content.english) }
    val questionOrder = remember(content) { LevelRotation.indices("english-listen", questions.size, 8) }
    var round by remember { mutableIntStateOf(0) }
    // These states are kept as objects, not just delegates, so onChoiceClicked can update them
    // from outside this composable.
    val correctState = remember { mutableIntStateOf(0) }
    var correct by correctState
    val firstTryCorrectState = remember { mutableIntStateOf(0) }
    var firstTryCorrect by firstTryCorrectState
    val roundHadMistakeState = remember { mutableStateOf(false) }
    var roundHadMistake by roundHadMistakeState
    val feedbackState = remember { mutableStateOf<String?>(null) }
    var feedback by feedbackState
    val lockedState = remember { mutableStateOf(false) }
    var locked by lockedState
    val wrongAttemptState = remember { mutableIntStateOf(0) }
    var wrongAttempt by wrongAttemptState
    val speaker = rememberGameSpeaker()
    // Clamping keeps the lookup inside questionOrder even if round ever passes the last index.
    val question = questions[questionOrder[round.coerceAtMost(questionOrder.lastIndex)]]

    // Keyed on round, so each new question is spoken once after a short pause; a newer round
    // cancels a pending one.
    LaunchedEffect(round) {
        kotlinx.coroutines.delay(180)
        speakEnglish(speaker, question)
    }
    // Once an answer locks the round, pause briefly, then finish the game or move to the next question.
    LaunchedEffect(locked) {
        if (locked) {
            kotlinx.coroutines.delay(650)
            // The final score comes from first-try answers, not from correct. locked stays true
            // here, so the tiles stay disabled after completion.
            if (round == questionOrder.lastIndex) {
                val result = resultFromFirstTries(firstTryCorrect, questionOrder.size)
                onComplete(result.score, result.stars)
            } else {
                // Clearing roundHadMistake lets the next question's first attempt count as a first
                // try again.
                round += 1
                locked = false
                roundHadMistake = false
                feedback = null
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 850.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth()) {
            // round is zero-based, so the first question shows as 1.
            Text("第 ${round + 1} / ${questionOrder.size} 题", color = softInk, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("\u2b50\ufe0f $correct", color = purple, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.weight(.3f))
        Mascot(100)
        Text("听一听，点出正确图片", color = ink, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Button(onClick = { speakEnglish(speaker, question) }) { Icon(Icons.AutoMirrored.Filled.VolumeUp, "语音播放") }
        Spacer(Modifier.weight(.2f))
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Choices are laid out two per row. With an odd count, the last tile sits alone and
            // its weight(1f) stretches it across the row.
            question.choices.chunked(2).forEach { row ->
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Tiles are disabled while locked, so no second answer lands during the 650 ms
                    // pause.
                    row.forEach { choice ->
                        Column(
                            modifier = Modifier.weight(1f).height(122.dp).background(Color.White, RoundedCornerShape(22.dp)).clickable(enabled = !locked) { onChoiceClicked(choice, question, speaker, correctState, roundHadMistakeState, firstTryCorrectState, feedbackState, lockedState, wrongAttemptState) },
                            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
                        ) { Text(choice.emoji, fontSize = 50.sp); Text(choice.word.replaceFirstChar { it.uppercase() }, color = ink, fontWeight = FontWeight.Bold) }
                    }
                }
            }
        }
        // Success styling depends on the message starting with "Yes".
        feedback?.let { Feedback(message = it, success = it.startsWith("Yes")) }
        Spacer(Modifier.weight(.3f))
    }
}
