/*
 * Runs a picture quiz in Compose: a fixed question list plus questions generated from the learning
 * content form a bank, and a rotation picks which of them are shown as rounds. Clicks on the
 * choice tiles update the shared state. A correct click locks the board, which starts a delayed
 * effect that either moves to the next round and resets the per-round state or, after the last
 * round, reports a score and stars to the caller. Only rounds answered correctly on the first try
 * count toward the result.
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
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import java.util.Locale
import kotlinx.coroutines.delay

// Picture-guessing game: one picture per round, three word choices, then the next round or the result.
@Composable
fun PictureWordGame(onComplete: (Int, Int) -> Unit) {
    val content = rememberLearningContent()
    val bank = remember(content) {
        pictureWordQuestions + generatedPictureWordQuestions(content.chinese)
    }
    // Picks 5 question indices from the combined bank, and is rebuilt with the bank whenever the
    // content changes.
    val order = remember(content) { LevelRotation.indices("idiom-pictures", bank.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf<String?>(null) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("看看图片，选出藏在里面的词") }
    // The index is clamped to the last picked position, so round can never read past the end of
    // order.
    val question = bank[order[round.coerceAtMost(order.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // The effect restarts on every change of locked; unlocking at the start of the next round
    // restarts it too, but the early return makes that run do nothing.
    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        // The pause leaves the highlighted answer and the spoken praise on screen before the board
        // changes.
        delay(680)
        // On the last round locked is never cleared, so the tiles stay disabled and the result is
        // reported once.
        if (round == order.lastIndex) {
            // Receives the count of first-try successes and the number of rounds, for example 4
            // out of 5 when one round needed a second guess.
            val result = resultFromFirstTries(firstTryCorrect, order.size)
            onComplete(result.score, result.stars)
        } else {
            // Only per-round state is reset here; firstTryCorrect and wrongAttempt carry across
            // rounds for the whole game.
            round += 1
            selected = null
            locked = false
            roundHadMistake = false
            feedback = "看看图片，选出藏在里面的词"
        }
    }

    // The modifier gets the running count of wrong clicks, which changes on every miss, including
    // repeated misses in the same round.
    Column(Modifier.fillMaxSize().widthIn(max = 700.dp).answerShake(wrongAttempt), verticalArrangement = Arrangement.spacedBy(15.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column {
                Text("看图猜词", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("图片里藏着什么词？", color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("第 ${round + 1}/${order.size} 题", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("看看图片，选出最合适的词。", color = softInk, fontWeight = FontWeight.Bold)
            QuestionReader("看看图片，选出最合适的词。", speaker)
        }
        Box(
            Modifier
                .fillMaxWidth()
                .height(174.dp)
                .background(Color.White, RoundedCornerShape(35.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(question.image, fontSize = 100.sp)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(13.dp), verticalAlignment = Alignment.Top) {
            question.choices.forEach { choice ->
                val color = when {
                    // The answer turns mint only once the round is locked; the check comes before
                    // the selection check, so a correct pick shows mint rather than the mango
                    // selection colour.
                    locked && choice == question.answer -> mint.copy(alpha = .34f)
                    selected == choice -> mango.copy(alpha = .28f)
                    else -> Color.White
                }
                Box(
                    Modifier
                        .weight(1f)
                        .height(100.dp)
                        .background(color, RoundedCornerShape(24.dp))
                        .clickable(enabled = !locked) {
                            selected = choice
                            if (choice == question.answer) {
                                // Any earlier miss in this round blocks the point, so a wrong
                                // click followed by the right one adds nothing.
                                if (!roundHadMistake) firstTryCorrect += 1
                                feedback = "对啦，就是「${question.answer}」！"
                                speaker.speak(feedback, Locale.SIMPLIFIED_CHINESE)
                                // Locking is the last step because it starts the advance effect
                                // and disables every tile.
                                locked = true
                            } else {
                                // Marks the round so that a later correct click no longer counts
                                // as a first try.
                                roundHadMistake = true
                                wrongAttempt += 1
                                feedback = "再想想，图片里还藏着别的词"
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(choice, color = ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Both the starting prompt and a correct answer are shown as positive feedback.
        Feedback(feedback, good = feedback.contains("就是") || feedback.contains("看看"))
        Spacer(Modifier.weight(1f))
    }
}
