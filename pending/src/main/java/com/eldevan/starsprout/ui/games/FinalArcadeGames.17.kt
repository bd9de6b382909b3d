package com.eldevan.starsprout.ui.games

import android.media.AudioManager
import android.media.ToneGenerator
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

// Listening quiz: a short tone pattern plays and the child picks the matching instrument.
private data class InstrumentQuestion(val clue: String, val answer: String, val tones: List<Int>)

private val instrumentQuestions = listOf(
    InstrumentQuestion("休息鼓敲一声", "小鼓", listOf(ToneGenerator.TONE_PROP_BEEP2, ToneGenerator.TONE_PROP_BEEP2, ToneGenerator.TONE_PROP_BEEP2)),
    InstrumentQuestion("清脆的叮叮声", "铃铛", listOf(ToneGenerator.TONE_CDMA_PIP, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_5)),
    InstrumentQuestion("像海浪一样嘟嘟嘟", "长笛", listOf(ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_PROMPT, ToneGenerator.TONE_PROP_BEEP)),
    InstrumentQuestion("厚厚的咚咚咚", "钢琴", listOf(ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_5)),
)

@Composable
fun InstrumentEarsGame(onComplete: (Int, Int) -> Unit) {
    val session = remember { LevelRotation.indices("instrument-ears", instrumentQuestions.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf<String?>(null) }
    var replayToken by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("先听一听，再找出音乐朋友") }
    /**
     * Caps the index so that even if round passes lastIndex, the lookup stays inside session.
     */
    val current = instrumentQuestions[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()
    /**
     * The volume is 38 on the ToneGenerator scale of 0 to 100. The generator is released when this
     * screen leaves composition.
     */
    val toneGenerator = remember { ToneGenerator(AudioManager.STREAM_MUSIC, 38) }
    /**
     * This list must include every answer in instrumentQuestions, or that round could never be
     * passed.
     */
    val choices = listOf("小鼓", "铃铛", "长笛", "钢琴")
    DisposableEffect(Unit) { onDispose { toneGenerator.release() } }
    // Plays the current pattern when a round starts or the replay button is pressed.
    LaunchedEffect(round, replayToken) {
        // Nothing plays while a correct answer is locked in.
        if (locked) return@LaunchedEffect
        delay(360)
        if (!speaker.isSoundEnabled) return@LaunchedEffect
        // Each tone lasts 165 ms and starts 240 ms after the one before, leaving a 75 ms gap. A
        // three-tone pattern takes about 720 ms.
        current.tones.forEach { tone ->
            toneGenerator.startTone(tone, 165)
            delay(240)
        }
    }
    // After a correct answer, moves on to the next round or finishes the game.
    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        // The 720 ms pause leaves the highlight and praise on screen. Choices and replay are
        // disabled during it.
        delay(720)
        if (round == session.lastIndex) {
            // The score is the number of first-try answers out of session.size rounds.
            val result = resultFromFirstTries(firstTryCorrect, session.size)
            onComplete(result.score, result.stars)
        } else {
            // Bumping round restarts the tone effect, which sees locked already false and plays
            // the next pattern.
            round++
            selected = null
            locked = false
            roundHadMistake = false
            feedback = "先听一听，再找出音乐朋友"
        }
    }
    Column(Modifier.fillMaxSize().widthIn(max = 720.dp).answerShake(wrongAttempt), verticalArrangement = Arrangement.spacedBy(15.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth()) {
            Column {
                Text("听音猜乐器", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("听音高和节奏的小线索", color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("第 ${round + 1}/${session.size} 题", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("听一听，这段音乐像哪一种乐器？", Modifier.weight(1f), color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            QuestionReader("听一听，这段音乐像哪一种乐器？", speaker)
        }
        Column(Modifier.fillMaxWidth().heightIn(min = 152.dp).background(Color.White, RoundedCornerShape(34.dp)), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("👂  🎶", fontSize = 78.sp)
            Text("提示：" + current.clue, color = ink, fontWeight = FontWeight.Bold)
        }
        TextButton(onClick = { replayToken++ }, enabled = !locked) { Text("再听一遍") }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            choices.forEach { choice ->
                val background = if (locked && choice == current.answer) mint.copy(alpha = .34f) else if (selected == choice) mango.copy(alpha = .28f) else Color.White
                Box(Modifier.weight(1f).height(82.dp).background(background, RoundedCornerShape(21.dp)).clickable(enabled = !locked) {
                    selected = choice
                    if (choice == current.answer) {
                        locked = true
                        // A round counts toward the score only if no wrong pick came before the
                        // right one in that same round.
                        if (!roundHadMistake) firstTryCorrect++
                        feedback = "听到了，这是${current.answer}"
                        speaker.praise()
                    } else {
                        roundHadMistake = true
                        // This counter is never reset between rounds. It drives the shake and
                        // switches hints: even counts get the fixed line and odd counts get
                        // rotatingHint.
                        wrongAttempt++
                        feedback = if (wrongAttempt % 2 == 0) "再听一遍线索，试一个更安静的选择。" else rotatingHint(wrongAttempt, "再听一遍，试另一个音乐朋友。", "想一想音高和节奏，再选一次。", "先排除不合适的选项。")
                        speaker.hint(feedback)
                    }
                }, contentAlignment = Alignment.Center) { Text(choice, color = ink, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center) }
            }
        }
        // The opening prompt contains "先听", so it is shown in the hint style.
        Feedback(feedback, hint = feedback.contains("先听") || feedback.contains("猜对"))
        Spacer(Modifier.weight(1f))
    }
}
