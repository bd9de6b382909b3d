/*
 * Runs one session of a find-the-silly-object game over a rotation of scenes. The per-round state
 * is held in remembered Compose state, handed to each scene's `onOptionClicked`, and read back
 * while composing. When a tap sets `locked`, the `LaunchedEffect` keyed on it either moves to the
 * next round or reports the final score and stars. The layout draws the scene's objects as a grid
 * of tappable cards, with the explanation and feedback below it.
 */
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.kidCard
import com.eldevan.starsprout.ui.theme.Ink
import com.eldevan.starsprout.ui.theme.Mango
import com.eldevan.starsprout.ui.theme.Mint
import com.eldevan.starsprout.ui.theme.Purple
import com.eldevan.starsprout.ui.theme.SoftInk
import kotlinx.coroutines.delay

// Silly-scene game: picks a round order, tracks taps and lock state, and lays out
// the scene grid and feedback.
@Composable
fun SillySceneGame(onComplete: (Int, Int) -> Unit) {
    // Built once inside `remember`, so the round order stays the same across recompositions for
    // the whole session.
    val indices = remember { LevelRotation.indices("silly-scene", sillyScenes.size, 5) }
    val round = remember { mutableIntStateOf(0) }
    // Counts rounds answered correctly without an earlier mistake; `resultFromFirstTries` turns it
    // into score and stars at the end.
    val firstTryCorrect = remember { mutableIntStateOf(0) }
    val roundHadMistake = remember { mutableStateOf(false) }
    // Null means no card is highlighted as the current pick.
    val selectedIndex = remember { mutableStateOf<Int?>(null) }
    val locked = remember { mutableStateOf(false) }
    val feedback = remember { mutableStateOf("找一找，哪个东西来错了地方？") }
    // Only its changing value matters; `answerShake` receives it on every composition.
    val wrongAttempt = remember { mutableIntStateOf(0) }
    // The clamp keeps the lookup in range if `round` ever passes the last position, for example
    // round 5 with five indices reads `indices[4]`.
    val current = sillyScenes[indices[round.intValue.coerceAtMost(indices.lastIndex)]]
    val speaker = rememberGameSpeaker()
    // After a correct answer locks the round, wait briefly and then advance or finish.
    LaunchedEffect(locked.value) {
        // The effect also starts on first composition and again when a round resets `locked` to
        // false, so those runs must exit here without waiting.
        if (!locked.value) return@LaunchedEffect
        delay(1_150)
        // Compares positions, so with five indices the finish branch runs when `round` is 4.
        if (round.intValue == indices.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect.intValue, indices.size)
            onComplete(result.score, result.stars)
        } else {
            // Clearing the selection, mistake flag and feedback gives the next scene a fresh
            // start; setting `locked` to false restarts this effect, which then returns at the
            // guard.
            round.intValue += 1
            selectedIndex.value = null
            locked.value = false
            roundHadMistake.value = false
            feedback.value = "找一找，哪个东西来错了地方？"
        }
    }

    Column(Modifier.fillMaxSize().widthIn(max = 820.dp).answerShake(wrongAttempt.intValue), verticalArrangement = Arrangement.spacedBy(13.dp)) {
        Row(Modifier.fillMaxWidth()) {
            Column {
                Text("哪里不合理", color = Ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(current.title, color = SoftInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            // Shows the round as one-based against the total, such as "第 1/5 幅" for round 0.
            Text("第 ${round.intValue + 1}/${indices.size} 幅", color = Purple, fontWeight = FontWeight.Bold)
        }
        QuestionReader("在${current.title}里，哪个东西来错了地方？", speaker)
        Column(Modifier.weight(1f).fillMaxWidth().background(Brush.linearGradient(current.gradient), RoundedCornerShape(28.dp)).padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            // Splits the objects into rows of at most three, so seven objects give rows of 3, 3
            // and 1.
            current.objects.chunked(3).forEachIndexed { row, rowItems ->
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    rowItems.forEachIndexed { column, item ->
                        val index = row * 3 + column
                        // The locked-answer highlight is checked first, so once locked the silly
                        // object shows mint even if it is also selected.
                        val background = when {
                            locked.value && index == current.sillyIndex -> Mint.copy(alpha = .55f)
                            selectedIndex.value == index -> Mango.copy(alpha = .45f)
                            else -> Color.White.copy(alpha = .90f)
                        }
                        // Taps are disabled while locked, so nothing can change state during the
                        // delay before the next round.
                        Box(Modifier.weight(1f).fillMaxHeight().background(background, RoundedCornerShape(21.dp)).clickable(enabled = !locked.value) {
                            current.onOptionClicked(index, item, speaker, selectedIndex, roundHadMistake, firstTryCorrect, feedback, locked, wrongAttempt)
                        }, contentAlignment = Alignment.Center) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(item.emoji, fontSize = 47.sp)
                                Text(item.name, color = Ink, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
        // The explanation appears only after the round is solved.
        if (locked.value) {
            Text("💡 ${current.explanation}", modifier = Modifier.fillMaxWidth().kidCard(14.dp), color = Ink, fontWeight = FontWeight.Bold)
        }
        // Marked good when the text contains "找一找" or "发现"; any other text is shown as not good.
        Feedback(feedback.value, good = feedback.value.contains("找一找") || feedback.value.contains("发现"))
    }
}
