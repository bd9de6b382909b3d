/*
 * Two arithmetic mini-games share one pattern: a bank of 500 generated puzzles, a session list of
 * indices into that bank from LevelRotation, and a remembered round counter that walks through it.
 * In make-ten the child taps two of six numbers that add to 10; in the supermarket game they pick
 * the sum of two prices from three choices. A correct answer sets locked, which disables taps, and
 * after 600 ms either advances the round or passes score and stars from resultFromFirstTries to
 * onComplete. firstTryCorrect grows only for rounds finished without an earlier wrong answer in
 * that round.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Built once at file level rather than remembered, so every SupermarketGame composition shares the
 * same deterministic task list.
 */
private val supermarketTasks = List(500) { index ->
    val emojis = listOf("🍎", "🥛", "🍞", "🍓", "🧃", "🍌", "🍰", "🥚", "🥕", "🍊", "🍇", "🧀")
    // first cycles 1..20 as index rises, while second steps once every 20 indices, so indices
    // 0..399 cover all 400 price pairs and 400..499 repeat the pairs of 0..99.
    val first = index % 20 + 1
    val second = index / 20 % 20 + 1
    val total = first + second
    // Distractors sit one below and one or two above the total; index 22 gives first 3, second 2,
    // total 5 and options [4, 5, 6].
    val choices = listOf(max(1, total - 1), total, total + 1 + index % 2)
        .let { options ->
            val shift = index % options.size
            // Rotating by index % 3 moves the correct answer between positions; for index 22 the
            // shift is 1, so [4, 5, 6] becomes [5, 6, 4].
            options.drop(shift) + options.take(shift)
        }

    // The two emoji slots never match: equal positions would need 4 * index + 1 to be a multiple
    // of 12, but that value is odd.
    ShoppingTask(
        first = emojis[index % emojis.size],
        firstPrice = first,
        second = emojis[(index * 5 + 1) % emojis.size],
        secondPrice = second,
        choices = choices
    )
}

/**
 * Runs one make-ten session, then calls onComplete with score and stars once the last round is
 * solved.
 */
@Composable
fun MakeTenGame(onComplete: (Int, Int) -> Unit) {
    // Each round holds six numbers from 1 to 9, always including one pair summing to 10 (left and
    // 10 - left), so every round is solvable.
    val rounds = remember {
        List(500) { index ->
            val left = index % 9 + 1
            // The seed depends only on index, so the filler numbers are the same on every run;
            // Long multiplication simply wraps on overflow.
            var seed = (index + 1).toLong() * 6364136223846793005L + 1442695040888963407L
            val set = mutableListOf(left, 10 - left)
            while (set.size < 6) {
                seed = seed * 2862933555777941757L + 3037000493L
                // ushr keeps the shifted value non-negative, so % 9 gives 0..8 and the filler
                // number is 1..9.
                set += (((seed ushr 16) % 9L).toInt() + 1)
            }
            val shift = index % set.size
            // The rotation moves the guaranteed pair away from the front; for index 7 the set [8,
            // 2, a, b, c, d] shifts by 1 to [2, a, b, c, d, 8].
            set.drop(shift) + set.take(shift)
        }
    }
    val session = remember { LevelRotation.indices("make-ten", rounds.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf(emptyList<Int>()) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("选两个数字，让它们合起来等于 10") }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    // Selection stores tile positions, not values, so a round containing two 5s can still be
    // solved with both tiles.
    val numbers = rounds[session[round.coerceAtMost(session.lastIndex)]]
    val scope = rememberCoroutineScope()
    val speaker = rememberGameSpeaker()

    Column(
        Modifier.fillMaxSize().widthIn(max = 620.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Text("凑十消消乐", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("${round + 1}/${session.size}", color = softInk, fontWeight = FontWeight.Bold)
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "选两个数字，让它们合起来等于 10",
                color = softInk,
                fontWeight = FontWeight.Bold
            )
            QuestionReader("第 ${round + 1} 题，选两个数字，让它们合起来等于十。", speaker)
        }

        // Shows the equation filling in as tiles are picked, reading values through the stored
        // positions.
        val equation = when (selected.size) {
            0 -> "? + ? = 10"
            1 -> "${numbers[selected[0]]} + ? = 10"
            else -> "${numbers[selected[0]]} + ${numbers[selected[1]]} = ?"
        }
        Text(equation, color = purple, fontSize = 35.sp, fontWeight = FontWeight.ExtraBold)

        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Six numbers chunked by three give two rows of three equal-weight tiles.
            numbers.indices.toList().chunked(3).forEach { rowIndexes ->
                Row(
                    Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    rowIndexes.forEach { index ->
                        Box(
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(
                                    if (selected.contains(index)) mango.copy(alpha = 0.35f) else Color.White,
                                    CircleShape
                                )
                                .clickable(enabled = !locked) {
                                    // Tapping a picked tile unpicks it, and a third tile is
                                    // ignored while two are held, so the same tile can never count
                                    // twice.
                                    if (selected.contains(index)) {
                                        selected -= index
                                    } else if (selected.size < 2) {
                                        selected = selected + index
                                        if (selected.size == 2) {
                                            val total = numbers[selected[0]] + numbers[selected[1]]
                                            // The sum is checked only when the second tile is
                                            // added.
                                            if (total == 10) {
                                                if (!roundHadMistake) firstTryCorrect += 1
                                                locked = true
                                                feedback = "正好是 10，太棒啦！"
                                                speaker.wonderful()
                                                // locked stays true through the pause so no new tap
                                                // changes selected before the round moves on.
                                                scope.launch {
                                                    // Short pause, then finish the session or move to the next round
                                                    delay(600)
                                                    // On the last round the state is left as is, because
                                                    // onComplete takes over; otherwise the selection,
                                                    // mistake flag and prompt reset for the next round.
                                                    if (round == session.lastIndex) {
                                                        val result = resultFromFirstTries(firstTryCorrect, session.size)
                                                        onComplete(result.score, result.stars)
                                                    } else {
                                                        round++
                                                        selected = emptyList()
                                                        roundHadMistake = false
                                                        locked = false
                                                        feedback = "选两个数字，让它们合起来等于 10"
                                                    }
                                                }
                                            } else {
                                                // Marking the mistake keeps this round out of
                                                // firstTryCorrect even if the next pair is right;
                                                // the wrong pair is not locked, only cleared after
                                                // the pause.
                                                roundHadMistake = true
                                                wrongAttempt++
                                                feedback = "这两个合起来是 $total，再试试"
                                                speaker.oops()
                                                scope.launch {
                                                    // Let the wrong pair show briefly before clearing it
                                                    delay(600)
                                                    selected = emptyList()
                                                }
                                            }
                                        }
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(numbers[index].toString(), color = ink, fontSize = 35.sp, fontWeight = FontWeight.ExtraBold)
                        }
                    }
                }
            }
        }

        // The good flag comes from the message text: the prompt and the success line count as
        // good, while the wrong-sum message contains neither phrase.
        Feedback(feedback, good = feedback.contains("正好") || feedback.contains("选两个"))
    }
}

/**
 * Runs one supermarket session over the shared task list, reporting through onComplete like
 * MakeTenGame.
 */
@Composable
fun SupermarketGame(onComplete: (Int, Int) -> Unit) {
    val tasks = supermarketTasks
    val session = remember { LevelRotation.indices("supermarket", tasks.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("算一算购物篮里一共多少钱") }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    // coerceAtMost clamps round so the session lookup stays within the session list.
    val task = tasks[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // Keyed on locked, so setting locked to true after a correct answer starts the pause;
    // resetting it to false restarts the effect, which then does nothing.
    LaunchedEffect(locked) {
        if (locked) {
            delay(600)
            // On the last round locked stays true, keeping the choices disabled while onComplete
            // handles the result.
            if (round == session.lastIndex) {
                val result = resultFromFirstTries(firstTryCorrect, session.size)
                onComplete(result.score, result.stars)
            } else {
                round++
                roundHadMistake = false
                locked = false
                feedback = "看看新的购物篮"
            }
        }
    }

    Column(
        Modifier.fillMaxSize().widthIn(max = 700.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Text("快乐小超市", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("${round + 1}/${session.size}", color = softInk, fontWeight = FontWeight.Bold)
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("购物篮一共多少元？", color = softInk, fontWeight = FontWeight.Bold)
            QuestionReader(
                "第 ${round + 1} 题，${task.firstPrice} 元加 ${task.secondPrice} 元，一共多少钱？",
                speaker
            )
        }

        Spacer(Modifier.weight(0.25f))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            PriceCard(task.first, task.firstPrice)
            Text("+", color = purple, fontSize = 34.sp, fontWeight = FontWeight.Bold)
            PriceCard(task.second, task.secondPrice)
        }

        Text("购物篮一共多少元？", color = softInk, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each choice is compared with task.total; there is no selection state, so a wrong tap
            // only changes the feedback and shake counter.
            task.choices.forEach { choice ->
                Box(
                    Modifier
                        .weight(1f)
                        .height(86.dp)
                        .background(Color.White, RoundedCornerShape(21.dp))
                        .clickable(enabled = !locked) {
                            if (choice == task.total) {
                                // Only a round answered correctly on its first tap adds to
                                // firstTryCorrect.
                                if (!roundHadMistake) firstTryCorrect += 1
                                feedback = "算对啦，可以结账！"
                                locked = true
                                speaker.wonderful()
                            } else {
                                // A wrong tap leaves the choices enabled, so the child can try
                                // again at once.
                                roundHadMistake = true
                                wrongAttempt++
                                feedback = "把 ${task.firstPrice} 和 ${task.secondPrice} 再加一次"
                                speaker.oops()
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text("$choice 元", color = ink, fontSize = 21.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // The opening prompt, the next-round prompt and the success line count as good; only the
        // retry hint shows as not good.
        Feedback(feedback, good = feedback.contains("算对") || feedback.contains("算一算") || feedback.contains("新的购物篮"))
        Spacer(Modifier.weight(0.25f))
    }
}

/**
 * Shows one item with its price, with a minimum width so both cards in the sum row stay comparable
 * in size.
 */
@Composable
private fun PriceCard(emoji: String, price: Int) {
    Column(
        Modifier
            .widthIn(min = 130.dp)
            .background(Color.White, RoundedCornerShape(25.dp))
            .padding(horizontal = 25.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(emoji, fontSize = 52.sp)
        Text("$price 元", color = ink, fontSize = 21.sp, fontWeight = FontWeight.Bold)
    }
}
