/*
 * Holds the question data and Compose screens for the language games: twenty character-building
 * questions, ten featured picture-word questions, and an English listening game that speaks a
 * prompt and asks the child to tap the matching picture. The listening game builds one four-choice
 * question for each learning-content word and picks its rounds through LevelRotation. Its progress
 * lives in remembered Compose state objects, which are handed to plain helper functions for
 * reading and writing. A tap changes that state, and two LaunchedEffects react to it: one speaks
 * each new round's prompt, the other moves on or ends the game once an answer locks the round.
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.outlined.HighlightOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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
import com.eldevan.starsprout.ui.Mascot
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

/**
 * Each entry lists its component characters first and ends with four options. In every entry that
 * option list contains the character given second, at a position that varies from entry to entry.
 */
internal val radicalQuestions = listOf(
    RadicalQuestion(listOf("木", "木"), "林", "lín", "树林", "🌳", listOf("林", "休", "本", "术")),
    RadicalQuestion(listOf("日", "月"), "明", "míng", "明亮", "✨", listOf("朋", "明", "早", "星")),
    RadicalQuestion(listOf("人", "木"), "休", "xiū", "休息", "😴", listOf("体", "休", "林", "本")),
    RadicalQuestion(listOf("女", "子"), "好", "hǎo", "友好", "🤝", listOf("好", "字", "安", "她")),
    RadicalQuestion(listOf("木", "子"), "李", "lǐ", "李子", "🍑", listOf("杏", "李", "林", "季")),
    RadicalQuestion(listOf("禾", "火"), "秋", "qiū", "秋天", "🍂", listOf("秋", "香", "灯", "种")),
    RadicalQuestion(listOf("田", "力"), "男", "nán", "男孩", "👦", listOf("由", "甲", "男", "田")),
    RadicalQuestion(listOf("小", "土"), "尘", "chén", "灰尘", "🌬️", listOf("尘", "尖", "少", "坐")),
    RadicalQuestion(listOf("火", "火"), "炎", "yán", "炎热", "🔥", listOf("炎", "林", "灵", "烟")),
    RadicalQuestion(listOf("木", "木", "木"), "森", "sēn", "森林", "🌲", listOf("林", "森", "品", "众")),
    RadicalQuestion(listOf("日", "生"), "星", "xīng", "星星", "⭐️", listOf("春", "星", "早", "晴")),
    RadicalQuestion(listOf("门", "日"), "间", "jiān", "房间", "🚪", listOf("问", "间", "闪", "闷")),
    RadicalQuestion(listOf("门", "口"), "问", "wèn", "问题", "❓", listOf("间", "问", "闪", "闲")),
    RadicalQuestion(listOf("雨", "田"), "雷", "léi", "雷声", "⛈️", listOf("雪", "需", "雷", "电")),
    RadicalQuestion(listOf("竹", "毛"), "笔", "bǐ", "铅笔", "✏️", listOf("笑", "笔", "笋", "笛")),
    RadicalQuestion(listOf("宀", "豕"), "家", "jiā", "家园", "🏠", listOf("家", "安", "宝", "室")),
    RadicalQuestion(listOf("氵", "青"), "清", "qīng", "清水", "💧", listOf("晴", "情", "清", "请")),
    RadicalQuestion(listOf("亻", "尔"), "你", "nǐ", "你好", "👋", listOf("你", "他", "们", "住")),
    RadicalQuestion(listOf("讠", "青"), "请", "qǐng", "请进", "🙏", listOf("话", "说", "请", "读")),
    RadicalQuestion(listOf("口", "鸟"), "鸣", "míng", "鸟鸣", "🐦", listOf("鸣", "吗", "唱", "吹"))
)

/**
 * Each call passes a target word and then six emoji-to-word pairs. In every entry the first pair's
 * word equals the target word.
 */
internal val featuredWordShotQuestions = listOf(
    wordShot("apple", "🍎" to "apple", "🍌" to "banana", "🍇" to "grapes", "🍊" to "orange", "🥕" to "carrot", "🍰" to "cake"),
    wordShot("cat", "🐱" to "cat", "🐶" to "dog", "🐰" to "rabbit", "🐼" to "panda", "🐸" to "frog", "🐦" to "bird"),
    wordShot("sun", "☀️" to "sun", "🌙" to "moon", "⭐️" to "star", "☁️" to "cloud", "🌈" to "rainbow", "❄️" to "snow"),
    wordShot("bus", "🚌" to "bus", "🚗" to "car", "🚲" to "bike", "🚂" to "train", "✈️" to "plane", "🚤" to "boat"),
    wordShot("book", "📕" to "book", "✏️" to "pencil", "🎒" to "bag", "📏" to "ruler", "🪑" to "chair", "🔔" to "bell"),
    wordShot("fish", "🐟" to "fish", "🐙" to "octopus", "🦀" to "crab", "🐬" to "dolphin", "🐚" to "shell", "🦈" to "shark"),
    wordShot("house", "🏠" to "house", "🏫" to "school", "🏥" to "hospital", "🏰" to "castle", "\u26FA\uFE0F" to "tent", "🏢" to "office"),
    wordShot("flower", "🌸" to "flower", "🌳" to "tree", "🌿" to "leaf", "🍄" to "mushroom", "🌵" to "cactus", "🌱" to "plant"),
    wordShot("milk", "🥛" to "milk", "🧃" to "juice", "💧" to "water", "\u2615\uFE0F" to "tea", "🍲" to "soup", "🍦" to "ice cream"),
    wordShot("shoe", "👟" to "shoe", "🧢" to "cap", "👕" to "shirt", "🧦" to "sock", "👖" to "pants", "🧤" to "glove")
)

/**
 * Each word becomes a question whose choices are the words 0, 5, 11 and 17 places ahead, wrapping
 * with modulo. With 18 or more words the four picks are always distinct, while smaller lists can
 * repeat a word. An empty list yields no questions, so the modulo never divides by zero.
 */
private fun makeEnglishListeningQuestions(words: List<BasicEnglishWord>) =
    words.mapIndexed { index, word ->
        val choices = listOf(index, (index + 5) % words.size, (index + 11) % words.size, (index + 17) % words.size)
            .map { ListenChoice(words[it].emoji, words[it].word) }
        // The choices are rotated left by index % 4 so the answer moves between slots. For
        // example, index 6 with 20 words picks [6, 11, 17, 3], rotates by 2 to [17, 3, 6, 11], and
        // the answer lands in slot 2.
        ListenQuestion(words[index].word, choices.drop(index % choices.size) + choices.take(index % choices.size))
    }

@Composable
private fun FeedbackText(text: String?) {
    // A null message draws nothing at all.
    if (text == null) return
    Text(
        text = text,
        color = if (text.startsWith("✅")) Color(0xFF2E7D32) else Color(0xFFC62828),
        fontWeight = FontWeight.Black,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun StarButton(text: String, onClick: () -> Unit) {
    // The button fills the width and is at least 58dp tall, whatever its text.
    Button(onClick, shape = RoundedCornerShape(22.dp), modifier = Modifier.fillMaxWidth().heightIn(min = 58.dp)) {
        Icon(Icons.Outlined.HighlightOff, contentDescription = null)
        Text(text = text, modifier = Modifier.padding(start = 8.dp), fontWeight = FontWeight.Black)
    }
}

@Composable
private fun PanelColumn(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.padding(18.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = { content() }
    )
}

// State accessors for the English listening game.

private fun getRound(round: MutableIntState): Int = round.intValue

/**
 * Each setter writes straight into the passed state object, so composables reading that state
 * recompose.
 */
private fun setRound(round: MutableIntState, value: Int) {
    round.intValue = value
}

private fun getCorrect(correct: MutableIntState): Int = correct.intValue

private fun setCorrect(correct: MutableIntState, value: Int) {
    correct.intValue = value
}

private fun setFirstTryCorrect(firstTryCorrect: MutableIntState, value: Int) {
    firstTryCorrect.intValue = value
}

private fun getFirstTryCorrect(firstTryCorrect: MutableIntState): Int = firstTryCorrect.intValue

private fun getRoundHadMistake(roundHadMistake: MutableState<Boolean>): Boolean = roundHadMistake.value

private fun setRoundHadMistake(roundHadMistake: MutableState<Boolean>, value: Boolean) {
    roundHadMistake.value = value
}

private fun getFeedback(feedback: MutableState<String>): String = feedback.value

private fun setFeedback(feedback: MutableState<String?>, value: String) {
    feedback.value = value
}

private fun getLocked(locked: MutableState<Boolean>): Boolean = locked.value

private fun setLocked(locked: MutableState<Boolean>, value: Boolean) {
    locked.value = value
}

private fun getWrongAttempt(wrongAttempt: MutableIntState): Int = wrongAttempt.intValue

private fun setWrongAttempt(wrongAttempt: MutableIntState, value: Int) {
    wrongAttempt.intValue = value
}

/**
 * The spoken prompt is always "Find the " followed by the raw question word.
 */
private fun speakEnglish(speaker: GameSpeaker, question: ListenQuestion) {
    speaker.speak("Find the " + question.word)
}

// Runs when a listening choice is tapped: a right answer locks the round, a wrong one marks it.
private fun onChoiceClicked(
    choice: ListenChoice,
    question: ListenQuestion,
    speaker: GameSpeaker,
    correct: MutableIntState,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String?>,
    locked: MutableState<Boolean>,
    wrongAttempt: MutableIntState,
) {
    // The check compares the raw word, not the capitalised label shown on the tile.
    if (choice.word == question.word) {
        // This counts every round that ends correctly, even after wrong taps. Locking disables the
        // tiles, so a round adds at most one.
        setCorrect(correct, getCorrect(correct) + 1)
        // A round counts as a first-try success only if no wrong tap came before the right one.
        if (!getRoundHadMistake(roundHadMistake)) {
            setFirstTryCorrect(firstTryCorrect, getFirstTryCorrect(firstTryCorrect) + 1)
        }
        setFeedback(feedback, "Yes! " + question.word)
        // Setting locked disables every tile and starts the game's advance effect.
        setLocked(locked, true)
        speaker.wonderful()
    } else {
        // The mistake flag stays set until the game clears it when it moves to the next round.
        setRoundHadMistake(roundHadMistake, true)
        // This counter only grows. The game passes it to answerShake, so each wrong tap changes
        // that input.
        setWrongAttempt(wrongAttempt, getWrongAttempt(wrongAttempt) + 1)
        // This message does not start with "Yes", so the game shows it as not good.
        setFeedback(feedback, "再听一次，慢慢来")
        speaker.oops()
    }
}

@Composable
fun EnglishListeningGame(onComplete: (Int, Int) -> Unit) {
    val content = rememberLearningContent()
    // The questions are rebuilt only when the learning content object changes.
    val questions = remember(content) { makeEnglishListeningQuestions(content.english) }
    // The size of this order sets both the number of rounds and the divisor used for the final
    // result.
    val questionOrder = remember(content) { LevelRotation.indices("english-listen", questions.size, 8) }
    var round by remember { mutableIntStateOf(0) }
    // Both the state object and a delegated var are kept. The composable reads through the var,
    // while onChoiceClicked gets the objects themselves so its writes appear here.
    val correctState = remember { mutableIntStateOf(0) }
    var correct by correctState
    val firstTryCorrectState = remember { mutableIntStateOf(0) }
    var firstTryCorrect by firstTryCorrectState
    val roundHadMistakeState = remember { mutableStateOf(false) }
    var roundHadMistake by roundHadMistakeState
    val feedbackState = remember { mutableStateOf<String?>(null) }
    var feedback by feedbackState
    val lockedState = remember { mutableStateOf(false) }
    var locked by lockedState
    val wrongAttemptState = remember { mutableIntStateOf(0) }
    var wrongAttempt by wrongAttemptState
    val speaker = rememberGameSpeaker()
    // Clamping to the last index keeps the lookup inside questionOrder even if round were to run
    // past the end.
    val question = questions[questionOrder[round.coerceAtMost(questionOrder.lastIndex)]]

    // Because it is keyed on round, the prompt is spoken 180ms after the first composition and
    // after each advance. A round change cancels any prompt still pending.
    LaunchedEffect(round) {
        delay(180)
        speakEnglish(speaker, question)
    }
    // Once an answer locks the round, pause briefly, then finish the game or move to the next question.
    LaunchedEffect(locked) {
        // The effect also runs again when locked is reset to false, and then it does nothing.
        if (locked) {
            delay(650)
            if (round == questionOrder.lastIndex) {
                // The result depends only on first-try successes, for example 6 of 8, not on the
                // total correct. The last round never unlocks, so its tiles stay disabled after
                // completion.
                val result = resultFromFirstTries(firstTryCorrect, questionOrder.size)
                onComplete(result.score, result.stars)
            } else {
                // The round moves forward before the flags are cleared. The correct and
                // wrongAttempt counts carry across rounds.
                round += 1
                locked = false
                roundHadMistake = false
                feedback = null
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 850.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth()) {
            // The round is shown 1-based against the total number of rounds.
            Text("第 ${round + 1} / ${questionOrder.size} 题", color = softInk, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // The star count shows the running total of correct rounds, including those with
            // earlier mistakes.
            Text("\u2b50\ufe0f $correct", color = purple, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.weight(.3f))
        Mascot(100)
        Text("听一听，点出正确图片", color = ink, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // The button replays the same prompt without changing any state.
        Button(onClick = { speakEnglish(speaker, question) }) { Icon(Icons.AutoMirrored.Filled.VolumeUp, "语音播放") }
        Spacer(Modifier.weight(.2f))
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // chunked(2) puts two tiles in each row, so four choices form a 2×2 grid.
            question.choices.chunked(2).forEach { row ->
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { choice ->
                        Column(
                            modifier = Modifier.weight(1f).height(122.dp).background(Color.White, RoundedCornerShape(22.dp)).clickable(enabled = !locked) { onChoiceClicked(choice, question, speaker, correctState, roundHadMistakeState, firstTryCorrectState, feedbackState, lockedState, wrongAttemptState) },
                            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
                        ) { Text(choice.emoji, fontSize = 50.sp); Text(choice.word.replaceFirstChar { it.uppercase() }, color = ink, fontWeight = FontWeight.Bold) }
                    }
                }
            }
        }
        // Only the "Yes! " success message starts with "Yes", so only that message is shown as
        // good.
        feedback?.let { Feedback(text = it, good = it.startsWith("Yes")) }
        Spacer(Modifier.weight(.3f))
    }
}
