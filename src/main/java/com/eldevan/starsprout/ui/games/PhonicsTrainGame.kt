/*
 * Runs a multi-round game in which the player picks the letter sound that starts a pictured
 * English word. The question list joins the fixed phonicsTrainQuestions with ones generated from
 * the learning content, and LevelRotation turns it into a session of question indices under the
 * key "phonics-train". Each tap speaks the chosen letter. A right answer locks the round, and a
 * wrong one counts a mistake and bumps the shake counter. Locking starts a 700 ms effect that
 * either moves to the next round or reports the score and stars through onComplete.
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
import androidx.compose.foundation.layout.width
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
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * onComplete is called from the effect after the last round locks, with the score and stars that
 * resultFromFirstTries derives from the first-try count and the session size.
 */
@Composable
fun PhonicsTrainGame(onComplete: (Int, Int) -> Unit) {
    val learningContent = rememberLearningContent()
    // Keyed on learningContent, so the list is rebuilt only when the content changes; the fixed
    // questions keep the first positions and the generated ones follow.
    val questions = remember(learningContent) {
        phonicsTrainQuestions + generatedPhonicsQuestions(learningContent.english)
    }
    // Keyed on the same content as questions, so the session's indices always point into the
    // current list.
    val session = remember(learningContent) {
        LevelRotation.indices("phonics-train", questions.size, 5)
    }
    var roundIndex by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf<String?>(null) }
    // Counts only rounds solved with no wrong pick before the right one.
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    // Setting this both disables every choice and starts the LaunchedEffect below.
    var locked by remember { mutableStateOf(false) }
    // Only ever grows; each change is handed to answerShake.
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("听一听，再选开头的声音") }
    // coerceAtMost caps the round at the session's last position, so with 5 entries a roundIndex
    // of 7 reads entry 4.
    val current = questions[session[roundIndex.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // Once a round is locked, wait briefly and then finish or move to the next round.
    LaunchedEffect(locked) {
        if (locked) {
            delay(700)
            // On the last round the result is reported, for example resultFromFirstTries(4, 5)
            // when one of five rounds had a mistake.
            if (roundIndex == session.lastIndex) {
                val result = resultFromFirstTries(firstTryCorrect, session.size)
                onComplete(result.score, result.stars)
            } else {
                roundIndex++
                selected = null
                // Clearing locked relaunches the effect with false, which does nothing, so the
                // next round waits for a new correct tap.
                locked = false
                roundHadMistake = false
                feedback = "听一听，再选开头的声音"
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .widthIn(max = 700.dp)
            .answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("自然拼读列车", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("First sound train", color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            // Shows the round counting from 1, so roundIndex 2 of a 5-entry session reads "第 3/5
            // 节".
            Text("第 ${roundIndex + 1}/${session.size} 节", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The spoken prompt leaves out "Listen." and capitalises only the word's first
            // character, so "cat" is read as "Listen carefully. Cat starts with which sound?".
            val prompt = "${current.word.replaceFirstChar { it.uppercase() }} starts with which sound?"
            // The screen shows "Listen." before the prompt, but QuestionReader gets only the
            // prompt, so for "cat" it reads "Cat starts with which sound?".
            Text("Listen. $prompt", color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            QuestionReader(prompt, speaker, Locale.US)
        }
        Row(
            Modifier
                .fillMaxWidth()
                .background(mango.copy(alpha = 0.12f), RoundedCornerShape(30.dp))
                .padding(16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("🚂", fontSize = 62.sp)
            Text("—", color = sky, fontSize = 34.sp)
            Column(
                Modifier
                    .width(136.dp)
                    .height(114.dp)
                    .background(Color.White, RoundedCornerShape(25.dp)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(current.picture, fontSize = 62.sp)
                // Questions with no Chinese text show the generic label instead of a blank line.
                Text(current.chinese.ifEmpty { "英文单词" }, color = ink, fontWeight = FontWeight.Bold)
            }
            Text("—", color = sky, fontSize = 34.sp)
            Text(
                "?",
                Modifier
                    .background(purple.copy(alpha = 0.12f), RoundedCornerShape(20.dp))
                    .padding(horizontal = 22.dp, vertical = 13.dp),
                color = purple,
                fontSize = 45.sp,
                fontWeight = FontWeight.Black,
            )
        }
        Text("哪一个字母声音能开动列车？", color = ink, fontWeight = FontWeight.Bold)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            current.choices.forEach { choice ->
                Box(
                    Modifier
                        .weight(1f)
                        .height(116.dp)
                        .background(
                            when {
                                // This branch is checked first, so after a correct tap the answer
                                // shows mint rather than the mango used for the selection. Before
                                // locking, only the last tapped wrong choice is tinted.
                                locked && choice == current.answer -> mint.copy(alpha = 0.34f)
                                selected == choice -> mango.copy(alpha = 0.28f)
                                else -> Color.White
                            },
                            RoundedCornerShape(25.dp),
                        )
                        .clickable(enabled = !locked) {
                            selected = choice
                            // The letter is spoken on every tap, right or wrong.
                            speaker.speak(choice, Locale.US)
                            if (choice == current.answer) {
                                // A round counts toward the score only if no wrong choice was
                                // tapped earlier in that round.
                                if (!roundHadMistake) firstTryCorrect++
                                feedback = "答对了，列车开动啦！"
                                locked = true
                            } else {
                                roundHadMistake = true
                                wrongAttempt++
                                feedback = "再试试另一个声音"
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // Only the shown letter is uppercased; the check against the answer uses the
                    // choice as stored.
                    Text(choice.uppercase(), color = ink, fontSize = 52.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
        // Matching substrings marks both the success message and the opening prompt as
        // good, and leaves only the retry message unmarked. Changing either text changes
        // this result.
        Feedback(feedback, good = feedback.contains("开动") || feedback.contains("听一听"))
        // The weighted spacer takes the remaining height, keeping the content at the top.
        Spacer(Modifier.weight(1f))
    }
}
