/*
 * Runs a character-reading quiz in which each round shows an emoji and a pinyin prompt, speaks the
 * target character, and asks the child to tap the matching character among several cards. Rounds
 * come from LevelRotation indices into content.chinese, and all progress lives in remembered
 * Compose state. A correct tap locks the round, and the effect keyed on locked then advances to
 * the next round or reports the final score and stars through onComplete. A wrong tap only marks
 * the round and triggers the shake, so the child keeps trying until correct.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.leaf
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

@Composable
fun ChineseMatchGame(onComplete: (Int, Int) -> Unit) {
    val content = rememberLearningContent()
    // Keyed on content, so the rotation is recomputed only when the content object changes; it
    // holds indices, not items, and its size sets both the round count and the score's
    // denominator.
    val session = remember(content) {
        LevelRotation.indices("chinese-match", content.chinese.size, 8)
    }
    var round by remember { mutableIntStateOf(0) }
    var correct by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf<String?>(null) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    // The clamp keeps the index inside session, and current and choices are both read from the
    // same index on every recomposition.
    val current = content.chinese[session[round.coerceAtMost(session.lastIndex)]]
    val choices = LearningContentRepository.literacyChoices(content.chinese, session[round.coerceAtMost(session.lastIndex)])
    val speaker = rememberGameSpeaker()
    fun speak() {
        speaker.say(current.character)
    }
    // Keyed on round, so the target character is spoken about 180 ms after each round appears,
    // including the first; a round change during the delay cancels the pending call.
    LaunchedEffect(round) {
        delay(180)
        speak()
    }
    // Once a round is locked by a correct pick, move on after a short pause.
    LaunchedEffect(locked) {
        if (locked) {
            delay(700)
            // After the last round the game ends instead of advancing; for example, 6 first-try
            // answers in 8 rounds are passed as (6, 8) to resultFromFirstTries.
            if (round == session.lastIndex) {
                val result = resultFromFirstTries(firstTryCorrect, session.size)
                onComplete(result.score, result.stars)
            } else {
                // Setting locked back to false relaunches this effect, but the if check turns that
                // run into a no-op; clearing roundHadMistake lets the next round count as a first
                // try.
                round++
                locked = false
                roundHadMistake = false
                feedback = null
            }
        }
    }
    fun choose(chosen: String) {
        // This guard drops taps during the 700 ms pause, so one round can't be scored twice.
        if (locked) return
        if (chosen == current.character) {
            // Only a round with no earlier wrong tap adds to firstTryCorrect, which is the value
            // the final result uses.
            correct++
            if (!roundHadMistake) firstTryCorrect++
            locked = true
            feedback = "就是 ${current.character}"
        } else {
            roundHadMistake = true
            // wrongAttempt only grows, and each new value is the trigger answerShake reacts to.
            wrongAttempt++
            feedback = "再听听这个字"
        }
    }
    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 850.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth()) {
            Text("识字拼音岛", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("${round + 1}/${session.size}", color = softInk, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.weight(.2f))
        Text(current.emoji, fontSize = 88.sp)
        Text("哪个字读 ${current.pinyin}？", color = ink, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        TextButton(onClick = ::speak) { Text("听一听", color = leaf) }
        Spacer(Modifier.weight(.2f))
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // chunked(2) lays the cards out two per row; an odd count leaves a single card in the
            // last row.
            choices.chunked(2).forEach { rowChoices ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    rowChoices.forEach { choice ->
                        Box(
                            Modifier
                                .weight(1f)
                                .height(98.dp)
                                .background(Color.White, RoundedCornerShape(22.dp))
                                .clickable(enabled = !locked) { choose(choice) },
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(2.dp)
                            ) {
                                Text(choice, color = ink, fontSize = 41.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                                Text(LearningContentRepository.pinyin(choice, content.chinese), color = coral, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                            }
                            // The speaker badge has its own clickable, which plays that card's
                            // character without calling choose and stays active while the round is
                            // locked.
                            Box(
                                Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(7.dp)
                                    .size(37.dp)
                                    .background(coral, RoundedCornerShape(11.dp))
                                    .clickable { speaker.say(choice) },
                                contentAlignment = Alignment.Center
                            ) {
                                Text("🔊", fontSize = 17.sp)
                            }
                        }
                    }
                }
            }
        }
        // The tone is chosen by the message prefix, so the correct-answer message must keep
        // starting with the characters this check tests.
        feedback?.let { Feedback(it, good = it.startsWith("就是")) }
        Spacer(Modifier.weight(.3f))
    }
}
