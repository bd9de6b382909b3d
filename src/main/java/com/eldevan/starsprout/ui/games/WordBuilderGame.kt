/*
 * Runs a spelling round over short English words, one per level, in the order given by a rotation
 * plan. Compose state tracks the level, the letters picked so far, the status line and counts of
 * first-try spellings and voice rewards. A correct spelling sets busy, which locks the tiles; an
 * effect keyed on busy then moves to the next level or reports the score. An effect keyed on level
 * clears the picks and speaks each new word, and a speech-recognizer activity checks the spoken
 * word.
 */
package com.eldevan.starsprout.ui.games

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

/**
 * Word-builder game: the child hears a short English word, may say it aloud for a voice
 * check, then taps the shuffled letters in order to spell it.
 */
@Composable
fun WordBuilderGame(onComplete: (Int, Int) -> Unit) {
    val baseContent = rememberLearningContent()
    val wordSet = remember(baseContent) {
        // Only words of at most six characters and without a hyphen are kept, so the slot and tile
        // rows stay short.
        baseContent.english.filter { item -> item.word.length <= 6 && !item.word.contains('-') }
    }
    // The plan holds indices into wordSet, one per level; its size sets how many levels the round
    // has.
    val levelPlan = remember(baseContent) { LevelRotation.indices("word-builder", wordSet.size, 8) }
    var level by remember { mutableIntStateOf(0) }
    // Counts levels finished with no wrong full spelling; it feeds the final score.
    var firstTryPerfect by remember { mutableIntStateOf(0) }
    var levelHadMistake by remember { mutableStateOf(false) }
    var spokenRewards by remember { mutableIntStateOf(0) }
    // Level numbers whose reading was already rewarded, so a repeated correct reading does not add
    // to spokenRewards.
    var rewardedLevels by remember { mutableStateOf(setOf<Int>()) }
    // Original letter positions in the order tapped, not the letters themselves.
    var selectedLetters by remember { mutableStateOf<List<Int>>(emptyList()) }
    var status by remember { mutableStateOf("先听，再跟读，最后拼出来") }
    var busy by remember { mutableStateOf(false) }
    var shakeTurn by remember { mutableIntStateOf(0) }
    // The clamp keeps the lookup inside the plan even if level goes past its last index.
    val item = wordSet[levelPlan[level.coerceAtMost(levelPlan.lastIndex)]]
    // Pairs of (original position, letter), shuffled once per level.
    val letters = remember(level) { item.word.mapIndexed { index, letter -> index to letter }.shuffled() }
    // Read once per composition so the Feedback text and its good flag come from the same value.
    val statusText = status
    val tts = rememberGameSpeaker()

    val pronunciation = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // All recognition alternatives are joined into one lowercase string, and a match in
            // any of them counts. For example, for "cat", the results "cat" and "kat" give "cat
            // kat", which contains the word.
            val spoken = result.data
                ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                .orEmpty()
                .joinToString(" ")
                .lowercase()
            if (item.word in spoken) {
                // Each level rewards a correct reading only once.
                if (level !in rewardedLevels) {
                    spokenRewards++
                    rewardedLevels = rewardedLevels + level
                }
                status = "听清楚了！读得真棒！"
            } else {
                status = "听到了，再慢一点读一次"
            }
        }
    }

    fun speak() {
        // Played at 0.56 speed so the child hears each sound clearly.
        tts.speak(item.word, speed = 0.56f)
    }

    // This runs on first display and again on every level change. The short delay lets the new
    // screen settle before the word is spoken.
    LaunchedEffect(level) {
        selectedLetters = emptyList()
        status = "先听，再跟读，最后拼出来"
        delay(180)
        speak()
    }

    // Only the change to true does anything. The 750 ms pause leaves the success message and
    // spoken word in view before moving on.
    LaunchedEffect(busy) {
        if (busy) {
            delay(750)
            if (level == levelPlan.lastIndex) {
                // The score comes from first-try successes out of the total number of levels.
                val summary = resultFromFirstTries(firstTryPerfect, levelPlan.size)
                onComplete(summary.score, summary.stars)
            } else {
                // The slots are cleared with the level change, because the old picks may point past
                // the new word's letters. Changing level restarts the LaunchedEffect(level) above,
                // which resets the status and speaks the new word.
                selectedLetters = emptyList()
                level++
                levelHadMistake = false
                busy = false
            }
        }
    }

    // shakeTurn goes up on each wrong full spelling, and the shake modifier reacts to it.
    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 850.dp).answerShake(shakeTurn),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.Start,
                Alignment.Top,
            ) {
                Text(
                    "第 ${level + 1} / ${levelPlan.size} 关",
                    color = softInk,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.weight(1f))
                Text("读对 $spokenRewards 次", color = purple, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(0.2f))
            Text(item.emoji, fontSize = 84.sp)
            // Words without a Chinese meaning show a generic prompt instead.
            Text(item.chinese.ifEmpty { "听一听，拼一拼" }, color = softInk, fontSize = 21.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                TextButton(onClick = { speak() }) { Text("听一听") }
                // runCatching turns a failed launch, such as a device with no recognizer activity,
                // into a retry message instead of a crash.
                Button(
                    onClick = {
                        runCatching {
                            pronunciation.launch(
                                Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                                    putExtra(
                                        RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                                    )
                                    // US English is requested, and the prompt shows the target
                                    // word so the child knows what to read.
                                    putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
                                    putExtra(RecognizerIntent.EXTRA_PROMPT, "读：${item.word}")
                                },
                            )
                        }.onFailure {
                            status = "打开麦克风失败，再点一次试试"
                        }
                    },
                ) { Text("读出来") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                // There is one slot per letter of the word. Each filled slot finds its letter by
                // the stored original position.
                item.word.indices.forEach { index ->
                    val letter = selectedLetters.getOrNull(index)?.let { chosen ->
                        letters.first { it.first == chosen }.second.uppercase()
                    }.orEmpty()
                    Box(Modifier.size(54.dp).background(Color.White, RoundedCornerShape(15.dp)), Alignment.Center) {
                        Text(letter, color = ink, fontSize = 27.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Tiles are in shuffled order. A picked tile is faded and disabled, and all tiles
                // are disabled while busy.
                letters.forEach { (letterIndex, letter) ->
                    Box(
                        Modifier
                            .size(52.dp)
                            .background(
                                if (letterIndex in selectedLetters) purple.copy(alpha = 0.2f) else purple,
                                RoundedCornerShape(15.dp),
                            )
                            .clickable(enabled = letterIndex !in selectedLetters && !busy) {
                                val next = selectedLetters + letterIndex
                                selectedLetters = next
                                // The word is checked only when every slot is filled. The
                                // comparison uses letters, not positions, so in "egg" tapping the
                                // second g before the first still builds "egg" and counts as
                                // correct.
                                if (next.size == item.word.length) {
                                    val built = next.joinToString("") { chosen ->
                                        letters.first { it.first == chosen }.second.toString()
                                    }
                                    if (built == item.word) {
                                        speak()
                                        // A level counts as perfect only when no earlier full
                                        // attempt at it was wrong.
                                        if (!levelHadMistake) {
                                            firstTryPerfect++
                                        }
                                        status = "真棒！拼对啦"
                                        busy = true
                                    } else {
                                        // The mistake flag lasts until the level advances, so
                                        // later correct attempts at this level no longer count as
                                        // first-try.
                                        levelHadMistake = true
                                        status = "差一点，再试一次"
                                        shakeTurn++
                                        selectedLetters = emptyList()
                                    }
                                }
                            },
                        Alignment.Center,
                    ) {
                        Text(letter.uppercase(), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            // Removes the most recent pick; on an empty list it stays empty.
            TextButton(onClick = { selectedLetters = selectedLetters.dropLast(1) }) { Text("退回") }
            // The good style is chosen by matching words from the two success messages set above,
            // so a new praise message needs one of them to show as good.
            Feedback(statusText, good = "真棒" in statusText || "听清楚" in statusText)
            Spacer(Modifier.weight(0.2f))
    }
}
