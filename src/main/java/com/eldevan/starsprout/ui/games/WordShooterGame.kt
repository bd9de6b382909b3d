/*
 * Runs a listening game: the target word is read aloud in English, and the player taps the
 * matching picture card in a grid. Questions come from the learning content. The session is a list
 * of question indices taken from LevelRotation. A correct tap sets `locked`, which triggers the
 * locked effect. That effect moves to the next wave or, on the last wave, reports score and stars
 * through onComplete. Only waves answered with no earlier miss add to firstTryCorrect.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import java.util.Locale
import kotlinx.coroutines.delay

@Composable
fun WordShooterGame(onComplete: (Int, Int) -> Unit) {
    val content = rememberLearningContent()
    val questions = remember(content) { wordShotQuestions(content) }
    // Keyed on the question count, so the index list is rebuilt only when that count changes, not
    // on every recomposition.
    val session = remember(questions.size) { LevelRotation.indices("word-shooter", questions.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    // Set by any miss and cleared when the wave advances, so a later correct tap in the same wave
    // is not counted as a first try.
    var roundHadMistake by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<String?>(null) }
    var locked by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("听清目标，再发射星光") }
    // A counter rather than a flag, so answerShake gets a new value on every miss, even on
    // repeated misses in one wave.
    var wrongAttempt by remember { mutableIntStateOf(0) }
    // coerceAtMost keeps the lookup inside the session list. Round stops at lastIndex because the
    // locked effect finishes there instead of advancing.
    val current = questions[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // Keyed on round, so the prompt is read again each time a new wave starts.
    LaunchedEffect(round) {
        delay(180)
        speaker.readQuestion("Shoot the ${current.answer}", Locale.US)
    }
    // After a hit, pause briefly, then either finish the session or move to the next wave.
    LaunchedEffect(locked) {
        if (locked) {
            delay(760)
            // For example, with five session entries lastIndex is 4, so a hit on wave 4 completes.
            // `locked` then stays true, and the board remains disabled.
            if (round == session.lastIndex) {
                val result = resultFromFirstTries(firstTryCorrect, session.size); onComplete(result.score, result.stars)
            } else { round += 1; selected = null; locked = false; roundHadMistake = false; feedback = "听清目标，再发射星光" }
        }
    }
    Column(Modifier.fillMaxSize().widthIn(max = 820.dp).answerShake(wrongAttempt), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(13.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) { Text("单词射击", fontSize = 23.sp, fontWeight = FontWeight.Bold, color = ink); Spacer(Modifier.weight(1f)); Text("第 ${round + 1}/${session.size} 波", color = purple, fontWeight = FontWeight.Bold) }
        // Tapping the mission bar replays the spoken prompt. The visible text hides the target
        // word, so the player has to listen.
        Row(Modifier.background(coral, RoundedCornerShape(28.dp)).clickable { speaker.readQuestion("Shoot the ${current.answer}", Locale.US) }.padding(horizontal = 26.dp, vertical = 14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("🎯", fontSize = 33.sp); Column { Text("MISSION", color = Color.White.copy(alpha = .8f), fontSize = 11.sp, fontWeight = FontWeight.Bold); Text("Shoot the …", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold) }; Text("🔊", fontSize = 25.sp)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            // Lays the choices out in rows of three. With 4 choices, the second row holds one
            // card, and because of its weight it takes the full row width.
            current.choices.chunked(3).forEach { row ->
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    row.forEach { choice ->
                        val bg = when { locked && choice.word == current.answer -> mint.copy(.42f); choice.word == selected -> mango.copy(.3f); else -> Color.White }
                        // Taps are disabled while locked, so nothing registers during the 760 ms
                        // pause before the next wave.
                        Column(Modifier.weight(1f).fillMaxHeight().background(bg, RoundedCornerShape(22.dp)).clickable(enabled = !locked) {
                            selected = choice.word
                            speaker.speak(choice.word)
                            if (choice.word == current.answer) {
                                // For example, a miss and then a hit leaves firstTryCorrect
                                // unchanged, while a hit on the first tap adds one.
                                if (!roundHadMistake) firstTryCorrect += 1
                                feedback = "击中啦！${choice.word.replaceFirstChar { it.uppercase() }} ${choice.emoji}"
                                locked = true
                                speaker.wonderful()
                            } else {
                                roundHadMistake = true
                                wrongAttempt += 1
                                feedback = "没打中，再试一次"
                                speaker.oops()
                            }
                        }, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                            Text(choice.emoji, fontSize = 42.sp)
                            Text(choice.word.replaceFirstChar { it.uppercase() }, fontWeight = FontWeight.Bold, color = ink)
                        }
                    }
                }
            }
        }
        // Whether the feedback counts as good depends on its text: the default prompt and the hit
        // message are good, and the miss message is not.
        Feedback(feedback, good = feedback.contains("听清") || feedback.contains("击中"))
    }
}
