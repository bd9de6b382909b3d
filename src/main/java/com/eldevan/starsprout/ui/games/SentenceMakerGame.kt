/*
 * A word-ordering game that runs through a fixed queue of puzzles. In each round the player taps
 * word cards in the order of the puzzle's answer. A correct tap adds the word to `selected`, which
 * fills the answer slots. A wrong tap or an undo costs that round its first-try credit and does
 * not advance it. Finishing the answer sets `locked`, which disables input and starts a delayed
 * effect. That effect either resets state for the next round or, after the last round, passes
 * score and stars to `onComplete`.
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
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

@Composable
fun SentenceMakerGame(onComplete: (Int, Int) -> Unit) {
    val content = rememberLearningContent()
    val puzzles = remember { sentencePuzzles + generatedSentencePuzzles }
    // The queue holds indices into `puzzles` and is remembered once, so the set of rounds stays
    // fixed while this composable lives. Its size sets both the round count and the total passed
    // to `resultFromFirstTries`.
    val queue = remember { LevelRotation.indices("sentence-maker", puzzles.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    // Only a word equal to `answer[selected.size]` is ever appended, so `selected` is always a
    // prefix of the current answer.
    var selected by remember { mutableStateOf(listOf<String>()) }
    var firstTries by remember { mutableIntStateOf(0) }
    // Set by a wrong tap or by undo, and cleared only when the effect moves to the next round.
    var mistake by remember { mutableStateOf(false) }
    // While true, the cards and undo are disabled and the advancing effect runs.
    var locked by remember { mutableStateOf(false) }
    // Only ever increases; each increment is a new value for `answerShake`.
    var wrong by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("从第一张词语卡开始点") }
    // `coerceAtMost` keeps the lookup inside the queue. The effect never increments `round` past
    // `lastIndex`, because the last round calls `onComplete` instead.
    val puzzle = puzzles[queue[round.coerceAtMost(queue.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // Keyed on `locked`, so the effect reruns when the reset sets `locked` back to false, and that
    // run returns at once. The 720 ms delay keeps the finished sentence on screen before the state
    // changes.
    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        delay(720)
        if (round == queue.lastIndex) {
            // For example, with 5 rounds of which 4 were finished without a mistake, this calls
            // `resultFromFirstTries(4, 5)`.
            val result = resultFromFirstTries(firstTries, queue.size)
            onComplete(result.score, result.stars)
        } else {
            round += 1
            selected = emptyList()
            locked = false
            mistake = false
            feedback = "从第一张词语卡开始点"
        }
    }

    Column(modifier = Modifier.fillMaxSize().widthIn(max = 740.dp).answerShake(wrong), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) { Column { Text("句子工坊", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold); Text("把词语排成一句完整的话", color = softInk, fontWeight = FontWeight.Bold) }; Spacer(Modifier.weight(1f)); Text("第 ${round + 1}/${queue.size} 句", color = purple, fontWeight = FontWeight.Bold) }
        Row(verticalAlignment = Alignment.CenterVertically) { Text(puzzle.prompt, color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center); QuestionReader(puzzle.prompt, speaker, speechKey = "sentence-$round") }
        Text(puzzle.image, fontSize = 76.sp)
        // Long answers wrap at four slots per row; shorter ones fit in a single row.
        val columnsPerRow = if (puzzle.answer.size >= 6) 4 else puzzle.answer.size
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // There is one slot per answer word, split into rows by `columnsPerRow`. A 7-word
            // answer gives rows of 4 and 3.
            puzzle.answer.indices.chunked(columnsPerRow).forEach { row ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                    row.forEach { index ->
                        Box(Modifier.weight(1f).height(70.dp).background(if (index < selected.size) mint.copy(.21f) else sky.copy(.18f), RoundedCornerShape(20.dp)), contentAlignment = Alignment.Center) { Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                            // Slots past the selection get null here, so they show "?" and no
                            // pinyin.
                            val word = selected.getOrNull(index)
                            Text(word ?: "?", color = if (index < selected.size) ink else purple, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                            if (word != null) Text(LearningContentRepository.pinyin(word, content.chinese), color = coral, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                        } }
                    }
                    // Pads a short last row with spacers so every slot keeps the same weighted
                    // width as the full rows.
                    repeat(columnsPerRow - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
        Text("依次点词语来造句", color = ink, fontWeight = FontWeight.Bold)
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(9.dp), horizontalAlignment = Alignment.Start) {
            // Choices are chunked by the width derived from the answer's length, not the choice
            // count. A 3-word answer with 5 choices gives choice rows of 3 and 2.
            puzzle.choices.chunked(columnsPerRow).forEach { row ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    row.forEach { word ->
                        val used = selected.contains(word)
                        Box(
                            modifier = Modifier.weight(1f).height(82.dp).background(if (used) sky.copy(.15f) else Color.White, RoundedCornerShape(23.dp)).clickable(enabled = !locked && !used) {
                                if (locked) return@clickable
                                // The word is spoken on every tap, before the tap is judged.
                                speaker.speakChinesePronunciation(word)
                                // The tapped word must match the answer at the next open position.
                                // With one word already selected, it must equal `answer[1]`.
                                if (word == puzzle.answer.getOrNull(selected.size)) {
                                    selected = selected + word
                                    if (selected.size == puzzle.answer.size) {
                                        // A round counts toward `firstTries` only if it had no
                                        // wrong tap and no undo.
                                        if (!mistake) firstTries += 1
                                        feedback = "句子完成了"
                                        locked = true
                                        speaker.wonderful()
                                    } else {
                                        feedback = "排得对，继续点下一张"
                                    }
                                } else {
                                    // A wrong tap keeps the words already placed but forfeits this
                                    // round's first-try credit.
                                    mistake = true
                                    wrong += 1
                                    feedback = "顺序不对，再试一次"
                                    speaker.oops()
                                }
                            },
                            contentAlignment = Alignment.Center
                        ) { Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) { Text(word, color = ink, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center); Text(LearningContentRepository.pinyin(word, content.chinese), color = coral, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center) }; Box(Modifier.align(Alignment.TopEnd).padding(5.dp).size(30.dp).background(purple, RoundedCornerShape(10.dp)).clickable { speaker.speakChinesePronunciation(word) }, contentAlignment = Alignment.Center) { Text("🔊", fontSize = 13.sp) } }
                    }
                    repeat(columnsPerRow - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
        // Despite its label, this clears the whole selection rather than one word, and it marks
        // the round as a mistake. It is enabled only when something is selected and the round is
        // not locked.
        TextButton(onClick = { mistake = true; selected = emptyList(); feedback = "从第一张词语卡重新开始" }, enabled = !locked && selected.isNotEmpty()) { Text("撤回一步") }
        // Chooses the feedback style by substring. The start and restart prompts, the progress
        // message and the completion message all count as good, so only the wrong-order message
        // shows as not good.
        Feedback(feedback, good = feedback.contains("完成") || feedback.contains("第一") || feedback.contains("排得对"))
        Spacer(Modifier.weight(1f))
    }
}
