/*
 * Runs one animal-sound quiz session as a Compose screen: a list of question indices comes from
 * LevelRotation, and the round counter picks the current question from it. Choosing the right
 * animal sets locked, and a LaunchedEffect keyed on locked waits, then either resets the per-round
 * state for the next round or reports the final score and stars through onComplete. A round counts
 * toward the score only when its first tap was correct.
 */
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
import androidx.compose.foundation.layout.size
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
import com.eldevan.starsprout.ui.kidCard
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import kotlinx.coroutines.delay

// The animal sound game screen: plays a sound, lets the child pick the matching
// animal, and reports the score when the round list ends.
@Composable
fun AnimalSoundsGame(onComplete: (Int, Int) -> Unit) {
    // Each session entry is an index into animalSoundQuestions, so round picks a slot here rather
    // than a question directly.
    val session = remember { LevelRotation.indices("animal-sounds", animalSoundQuestions.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<String?>(null) }
    var locked by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("点喇叭，听听是谁在说话") }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    // Capping round at lastIndex means current never indexes past the end of session.
    val current = animalSoundQuestions[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()
    // The effect restarts whenever round changes, so each new question's sound plays about 220 ms
    // after it appears, including the first one.
    LaunchedEffect(round) { delay(220); speaker.speak(current.sound) }
    // After a correct answer, wait briefly, then advance or finish.
    LaunchedEffect(locked) {
        // Setting locked back to false restarts this effect too, so this check stops it from
        // advancing a second time.
        if (locked) {
            delay(1150)
            // On the last round, first-try hits and session.size are turned into score and stars.
            // Otherwise every per-round flag is cleared, and clearing locked re-enables the
            // choices.
            if (round == session.lastIndex) { val result = resultFromFirstTries(firstTryCorrect, session.size); onComplete(result.score, result.stars) } else { round += 1; selected = null; locked = false; roundHadMistake = false; feedback = "点喇叭，听听是谁在说话" }
        }
    }
    // wrongAttempt goes up by one on each wrong tap, so answerShake gets a new value for every
    // mistake.
    Column(Modifier.fillMaxSize().widthIn(max = 820.dp).answerShake(wrongAttempt), verticalArrangement = Arrangement.spacedBy(15.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) { Text("动物声音研究所", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold); Spacer(Modifier.weight(1f)); Text("第 ${round + 1}/${session.size} 声", color = purple, fontWeight = FontWeight.Bold) }
        Spacer(Modifier.weight(0.15f))
        Column(Modifier.size(210.dp, 140.dp).background(purple, RoundedCornerShape(31.dp)).clickable { speaker.speak(current.sound) }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { Text("🔊", fontSize = 48.sp); Text("听动物叫声", color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold) }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            current.choices.forEach { animal ->
                val background = when { locked && animal.name == current.answer -> mint.copy(.42f); animal.name != selected -> Color.White; else -> mango.copy(.30f) }
                // roundHadMistake stays true for the rest of the round, so a correct tap after any
                // miss does not add to firstTryCorrect. A wrong tap replays the sound.
                Column(Modifier.weight(1f).height(118.dp).background(background, RoundedCornerShape(23.dp)).clickable(enabled = !locked) { selected = animal.name; if (animal.name == current.answer) { if (!roundHadMistake) firstTryCorrect++; locked = true; feedback = "就是${animal.name}！"; speaker.wonderful() } else { roundHadMistake = true; wrongAttempt += 1; feedback = "不是${animal.name}，再试试"; speaker.speak(current.sound) } }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { Text(animal.emoji, fontSize = 49.sp); Text(animal.name, color = ink, fontWeight = FontWeight.Bold) }
            }
        }
        if (locked) Text("🌿 ${current.fact}", color = ink, fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth().kidCard(14.dp))
        // The good flag is read from the text itself: the prompt contains "听听" and the correct
        // message contains "就是", while the wrong-answer message contains neither.
        Feedback(feedback, good = feedback.contains("听听") || feedback.contains("就是"))
        Spacer(Modifier.weight(0.25f))
    }
}
