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
import androidx.compose.foundation.layout.heightIn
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
import java.util.Locale

@Composable
private fun FinalChoiceGame(
    gameId: String,
    title: String,
    subtitle: String,
    rounds: List<FinalChoiceRound>,
    onComplete: (Int, Int) -> Unit,
    english: Boolean = false,
    showsStoryArt: Boolean = false,
    bookPageCount: Int = 0,
) {
    // Book mode plays one rotating page of rounds; otherwise a rotating set of five rounds.
    val session = remember(gameId) {
        if (bookPageCount > 0) {
            // Whole pages only: with 23 rounds and 5 per page there are 4 pages, so rounds 20 to
            // 22 are never played. With fewer rounds than a page, there is one page.
            val pageCount = (rounds.size / bookPageCount).coerceAtLeast(1)
            // The page index times the page size gives the first round. Page 2 of 5-round pages
            // starts at round 10 and plays 10 to 14, clipped to the list end.
            val start = LevelRotation.nextIndex(gameId, pageCount) * bookPageCount
            (start until minOf(start + bookPageCount, rounds.size)).toList()
        } else {
            LevelRotation.indices(gameId, rounds.size, 5)
        }
    }
    var round by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf<String?>(null) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("听清题目，再选一张答案卡") }
    // The index is clamped to the last session round.
    val current = rounds[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()
    val locale = if (english) Locale.US else Locale.SIMPLIFIED_CHINESE

    // Runs only when a correct pick sets locked. The 720 ms pause keeps the green answer card and
    // feedback visible before the next round. Setting locked back to false restarts this effect,
    // which then returns at once.
    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        delay(720)
        if (round == session.lastIndex) {
            // The score is based on first-try correct rounds out of all rounds in this session.
            val result = resultFromFirstTries(firstTryCorrect, session.size)
            onComplete(result.score, result.stars)
        } else {
            round += 1
            selected = null
            locked = false
            roundHadMistake = false
            feedback = "听清题目，再选一张答案卡"
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 720.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth()) {
            Column {
                Text(title, color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            // The round number is 1-based for display.
            Text("第 ${round + 1}/${session.size} 关", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(current.prompt, Modifier.weight(1f), color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            QuestionReader(current.prompt, speaker, locale)
        }
        if (showsStoryArt && current.artKey != null) {
            StorybookSceneArt(current.artKey)
        }
        Column(
            modifier = Modifier.fillMaxWidth().heightIn(min = 166.dp).background(Color.White, RoundedCornerShape(34.dp)).padding(14.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(current.scene, fontSize = 78.sp, textAlign = TextAlign.Center)
            if (current.caption.isNotEmpty()) {
                Text(current.caption, color = ink, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            current.choices.forEach { choice ->
                val cardColor = when {
                    locked && choice == current.answer -> mint.copy(alpha = 0.34f)
                    selected == choice -> mango.copy(alpha = 0.28f)
                    else -> Color.White
                }
                Box(
                    modifier = Modifier.weight(1f).heightIn(min = 98.dp).background(cardColor, RoundedCornerShape(24.dp))
                        .clickable(enabled = !locked) {
                            selected = choice
                            if (choice == current.answer) {
                                // A round counts toward the score only if no wrong card was picked
                                // in it first.
                                if (!roundHadMistake) firstTryCorrect += 1
                                locked = true
                                feedback = "答对了：$choice"
                            } else {
                                roundHadMistake = true
                                // Each wrong pick gives answerShake a new value, so repeated
                                // mistakes still shake the layout.
                                wrongAttempt += 1
                                feedback = "再想一想，换一张试试"
                            }
                            speaker.speak(feedback)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(choice, Modifier.padding(8.dp), color = ink, fontSize = 19.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
            }
        }
        // The tone is taken from the feedback text, so rewording these strings changes whether
        // feedback shows as positive.
        Feedback(feedback, positive = feedback.contains("答对") || feedback.contains("听清"))
        Spacer(Modifier.weight(1f))
    }
}
