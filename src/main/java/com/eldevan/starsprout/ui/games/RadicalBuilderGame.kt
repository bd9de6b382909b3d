/*
 * Runs a picture-and-parts quiz in which the child taps the character that a question's parts
 * build, over a rotated set of entries from radicalQuestions. Tapping a correct choice locks the
 * board. It also adds to firstTryCorrect when the round had no earlier miss. Tapping a wrong
 * choice marks the round and bumps wrongAttempts, which feeds answerShake. A LaunchedEffect keyed
 * on locked then either moves to the next question or turns the first-try count into score and
 * stars for onComplete. The feedback string is both the message shown and, through its text, the
 * success flag passed to Feedback.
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
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

@Composable
fun RadicalBuilderGame(onComplete: (score: Int, stars: Int) -> Unit) {
    val learningContent = rememberLearningContent()
    // roundOrder holds indices into radicalQuestions, and its size is what the round counter, the
    // header and the final score use as the total. It is remembered so the order stays fixed
    // across recompositions.
    val roundOrder = remember { LevelRotation.indices("radical-builder", radicalQuestions.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    // Counts rounds solved with no wrong tap before the right one; a round solved after a miss
    // adds nothing here.
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    // Set by any wrong tap and cleared only when the effect moves to the next round, so one miss
    // spoils that whole round's first-try credit.
    var roundHadMistake by remember { mutableStateOf(false) }
    // Keys the effect below and disables the choice boxes, so a second quick tap on the answer
    // cannot count the same round twice.
    var locked by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("看看这些部件能拼成哪个字") }
    // Only ever grows; each wrong tap changes the value handed to answerShake.
    var wrongAttempts by remember { mutableIntStateOf(0) }
    // The clamp keeps the lookup inside roundOrder even if round were past its last index.
    val question = radicalQuestions[roundOrder[round.coerceAtMost(roundOrder.lastIndex)]]
    val speaker = rememberGameSpeaker()
    // Once a round is solved the board locks; after a short pause move on or finish the game.
    LaunchedEffect(locked) {
        // The effect also runs on first composition and whenever locked goes back to false; this
        // return makes those runs do nothing.
        if (!locked) return@LaunchedEffect
        delay(700)
        // On the last round, round is not advanced and locked stays true, so the board remains
        // disabled after onComplete.
        if (round == roundOrder.lastIndex) {
            // For example, 3 first-try rounds out of 5 entries is passed as (3, 5).
            val result = resultFromFirstTries(firstTryCorrect, roundOrder.size)
            onComplete(result.score, result.stars)
        } else {
            round += 1
            roundHadMistake = false
            // Clearing locked re-keys the effect, which then stops at the early return, and
            // re-enables the choices for the new question.
            locked = false
            feedback = "看看这些部件能拼成哪个字"
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 800.dp).answerShake(wrongAttempts),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text("汉字拼拼乐", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // round is zero-based, so the first round shows 第 1/5 关 when roundOrder has five
            // entries.
            Text("第 ${(round + 1)}/${roundOrder.size} 关", color = softInk, fontWeight = FontWeight.Bold)
        }

        Spacer(Modifier.weight(0.2f))
        Text(question.emoji, fontSize = 70.sp)
        Text(
            "${question.meaning} · ${question.pinyin}",
            color = softInk,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The plus sign is drawn only before the second and later parts, so two parts read as
            // A + B.
            question.parts.forEachIndexed { index, part ->
                if (index > 0) Text("+", color = purple, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Box(
                    modifier = Modifier.size(82.dp).background(Color.White, RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(part, color = ink, fontSize = 40.sp, fontWeight = FontWeight.Bold)
                }
            }
            Text("→", color = mint, fontSize = 29.sp, fontWeight = FontWeight.Bold)
            Box(
                modifier = Modifier
                    .size(82.dp)
                    .background(purple.copy(alpha = 0.10f), RoundedCornerShape(20.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The target box always shows the question mark; the solved character appears only
                // in the feedback text.
                Text("？", color = purple, fontSize = 39.sp, fontWeight = FontWeight.Bold)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("这些部件可以拼成哪个字？", color = softInk, fontWeight = FontWeight.Bold)
            // The spoken prompt joins the parts with 加; for example, parts 日 and 月 are read as 日 加
            // 月，可以拼成哪个字？.
            QuestionReader(
                "${question.parts.joinToString(" 加 ")}，可以拼成哪个字？",
                speaker
            )
        }

        Spacer(Modifier.weight(0.15f))
        Column(verticalArrangement = Arrangement.spacedBy(11.dp), horizontalAlignment = Alignment.Start) {
            // Choices are laid out two per row. An odd count leaves a last row with one box, which
            // takes that whole row because of weight(1f).
            question.choices.chunked(2).forEach { rowChoices ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    rowChoices.forEach { choice ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(90.dp)
                                .background(Color.White, RoundedCornerShape(21.dp))
                                .clickable(enabled = !locked) {
                                    if (choice == question.answer) {
                                        // Only a correct choice is spoken on tap; a wrong choice
                                        // can still be heard through its speaker button.
                                        speakRadicalChoice(speaker, choice)
                                        if (!roundHadMistake) firstTryCorrect += 1
                                        locked = true
                                        feedback = "太棒了！拼出了「$choice」"
                                    } else {
                                        // A wrong tap does not lock the board, so the child keeps
                                        // trying, but the round can no longer earn first-try
                                        // credit.
                                        roundHadMistake = true
                                        feedback = "再想想，这些部件拼不成「$choice」"
                                        wrongAttempts += 1
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(choice, color = ink, fontSize = 37.sp, fontWeight = FontWeight.Bold)
                                Text(
                                    LearningContentRepository.pinyin(choice, learningContent.chinese),
                                    color = mint,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            // This button has its own clickable that is not gated on locked, so it
                            // stays active after the round is solved.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(6.dp)
                                    .size(35.dp)
                                    .background(mint, RoundedCornerShape(10.dp))
                                    .clickable { speakRadicalChoice(speaker, choice) },
                                contentAlignment = Alignment.Center
                            ) {
                                Text("🔊", fontSize = 16.sp)
                            }
                        }
                    }
                }
            }
        }
        // Only the success message contains 拼出. The opening prompt has 拼成 and the wrong-tap
        // message has 拼不成, so good is true just after a correct tap.
        Feedback(
            text = feedback,
            good = feedback.contains("拼出")
        )
        Spacer(Modifier.weight(0.2f))
    }
}
