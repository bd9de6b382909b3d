/*
 * Holds six Compose mini-game screens and the fixed data some of them use. They are a clue-reading
 * detective quiz, a one-stroke route on a 3x3 grid, a light-sequence memory test, a 4x4 animal
 * sudoku, an odd-one-out picker and a 1-to-16 number hunt. Each screen keeps its progress in
 * remembered state and reports a score and star count through its onComplete callback. Five of
 * them count rounds solved with no wrong tap and turn that count into a result with
 * resultFromFirstTries, while the number hunt scores by mistakes and elapsed time. The detective,
 * one-line and odd-one-out screens share one flow: a right tap sets a locked flag, and a
 * LaunchedEffect keyed on that flag pauses, then finishes or advances the round and clears the
 * flag.
 */
package com.eldevan.starsprout.ui.games

import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.Mascot
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each answer must appear in choices and as a key in icons. Its position in choices varies
 * between cases.
 */
internal val detectiveCases: List<DetectiveCase> = buildList {
    // The answer string here is also a key of the icon map and an entry of the choices list, so
    // the game's icon lookup finds an emoji for it instead of falling back to the question mark.
    add(DetectiveCase(
        "谁带走了雨伞？",
        "雨伞是下雨天用的。小熊拿着一件防雨的东西。",
        "小熊", listOf("小兔","小熊","小猫"),
        mapOf("小兔" to "🐰","小熊" to "🐻","小猫" to "🐱"),
        "小熊拿着防雨的东西，所以是他带走雨伞。"
    ))
    add(DetectiveCase(
        "谁的脚印？",
        "脚印有四个圆圆的爪印，旁边还掉了一根羽毛。",
        "小鸟", listOf("小鸟","小狗","小鱼"),
        mapOf("小鸟" to "🐦","小狗" to "🐶","小鱼" to "🐟"),
        "羽毛是小鸟的线索。"
    ))
    add(DetectiveCase(
        "谁爱吃胡萝卜？",
        "桌上少了胡萝卜，窗边留着一对长耳朵的影子。",
        "小兔", listOf("小熊","小兔","小猫"),
        mapOf("小熊" to "🐻","小兔" to "🐰","小猫" to "🐱"),
        "长耳朵和胡萝卜都指向小兔。"
    ))
    add(DetectiveCase(
        "谁在水里游？",
        "水面有气泡，还看见一条尾巴在摆动。",
        "小鱼", listOf("小鸟","小鱼","小狗"),
        mapOf("小鸟" to "🐦","小鱼" to "🐟","小狗" to "🐶"),
        "会在水里游、还摆尾巴的是小鱼。"
    ))
    add(DetectiveCase(
        "谁送来了蜂蜜？",
        "盒子上有黄黑条纹，闻起来甜甜的。",
        "小蜜蜂", listOf("小蜜蜂","蝴蝶","瓢虫"),
        mapOf("小蜜蜂" to "🐝","蝴蝶" to "🦋","瓢虫" to "🐞"),
        "黄黑条纹和蜂蜜都是小蜜蜂的线索。"
    ))
    add(DetectiveCase(
        "谁躲在树洞？",
        "树洞旁有一颗松果，里面传来咔嚓咔嚓声。",
        "小松鼠", listOf("小松鼠","小海豚","小企鹅"),
        mapOf("小松鼠" to "🐿️","小海豚" to "🐬","小企鹅" to "🐧"),
        "小松鼠爱收集和啃松果。"
    ))
    add(DetectiveCase(
        "谁把花园浇湿？",
        "小花旁有一把长长的鼻子和水珠。",
        "大象", listOf("大象","长颈鹿","狮子"),
        mapOf("大象" to "🐘","长颈鹿" to "🦒","狮子" to "🦁"),
        "大象会用长鼻子吸水、喷水。"
    ))
    add(DetectiveCase(
        "谁在夜里醒着？",
        "月亮升起来后，树上有一双圆圆的大眼睛。",
        "猫头鹰", listOf("小鸡","猫头鹰","小鸭"),
        mapOf("小鸡" to "🐥","猫头鹰" to "🦉","小鸭" to "🦆"),
        "猫头鹰常在夜晚活动。"
    ))
    add(DetectiveCase(
        "谁会筑水坝？",
        "小河边堆起很多树枝，水流慢慢变小。",
        "河狸", listOf("河狸","小马","小羊"),
        mapOf("河狸" to "🦫","小马" to "🐴","小羊" to "🐑"),
        "河狸会用树枝筑水坝。"
    ))
    add(DetectiveCase(
        "谁有长长的脖子？",
        "高高的树叶被吃掉了，地上没有梯子。",
        "长颈鹿", listOf("大象","长颈鹿","斑马"),
        mapOf("大象" to "🐘","长颈鹿" to "🦒","斑马" to "🦓"),
        "长颈鹿的长脖子能吃到高处树叶。"
    ))
}

/**
 * Points are 3x3 grid indices 0 to 8. Each step in route moves to an orthogonal neighbour,
 * and no point repeats. A path need not visit all nine points; the first uses six.
 */
internal val oneLinePatterns: List<OneLinePattern> = buildList {
    // 3x3网格：0 1 2 / 3 4 5 / 6 7 8
    add(OneLinePattern("小蛇弯弯", listOf(0, 1, 2, 5, 4, 3)))
    // Seven points: up the left column from 6 to 0, across to 1, down the middle through 4 to 7,
    // then right to 8, so every step joins grid neighbours.
    add(OneLinePattern("楼梯小路", listOf(6, 3, 0, 1, 4, 7, 8)))
    // This route and the next two visit all nine points, so the progress row under the grid shows
    // nine dots for them.
    add(OneLinePattern("月亮回环", listOf(2, 1, 0, 3, 6, 7, 4, 5, 8)))
    add(OneLinePattern("彩虹之桥", listOf(0, 3, 6, 7, 8, 5, 2, 1, 4)))
    add(OneLinePattern("星星小屋", listOf(8, 7, 6, 3, 0, 1, 2, 5, 4)))
    // Like the first pattern this one stops after six points, so the grid shows boxes only for 1,
    // 0, 3, 4, 5 and 2, and the other three cells stay empty.
    add(OneLinePattern("森林弯道", listOf(1, 0, 3, 4, 5, 2)))
    add(OneLinePattern("火箭路线", listOf(6, 7, 4, 1, 2, 5, 8)))
    add(OneLinePattern("海边小径", listOf(2, 5, 8, 7, 4, 3, 0)))
}

/** 数独关卡数据 */
private val sudokuSolution = listOf(
    "🐶","🐱","🐰","🐼",
    "🐰","🐼","🐶","🐱",
    "🐱","🐶","🐼","🐰",
    "🐼","🐰","🐱","🐶"
)

/**
 * Indices into the row-major 4x4 solution: 1 is row 0 column 1, 4 is row 1 column 0, 10 is row 2
 * column 2 and 15 is row 3 column 3. There is one blank in every row and every column. In the
 * solution each row, column and 2x2 box holds all four animals, so each blank has exactly one
 * fitting animal.
 */
private val sudokuBlanks = setOf(1, 4, 10, 15)

// Little detective game screen: shows the current case, its clue, the answer choices and the
// feedback, and moves on to the next case after a pause once the right answer is picked.
@Composable
fun LittleDetectiveGame(onComplete: (Int, Int) -> Unit) {
    // The list is used as indices into detectiveCases. Its size sets the number of rounds and the
    // total passed to resultFromFirstTries.
    val sequence = remember { LevelRotation.indices("little-detective", detectiveCases.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var correct by remember { mutableIntStateOf(0) }
    var hadWrong by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<String?>(null) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("读读线索，找出正确答案") }
    // round is clamped to the last entry, so the lookup stays in range.
    val case = detectiveCases[sequence[round.coerceAtMost(sequence.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // The effect restarts every time locked changes. Setting it back to false at the end of a
    // round restarts it again, but that run does nothing. On the last round locked stays true
    // after onComplete, which keeps every choice disabled.
    LaunchedEffect(locked) {
        if (locked) {
            delay(1050)
            if (round == sequence.lastIndex) {
                // correct only counts cases solved on the first tap, so a case solved after a
                // wrong pick adds nothing to the score.
                val result = resultFromFirstTries(correct, sequence.size)
                onComplete(result.score, result.stars)
            } else {
                round += 1
                selected = null
                locked = false
                hadWrong = false
                feedback = "读读线索，找出正确答案"
            }
        }
    }

    Column(
        Modifier.fillMaxSize().widthIn(max = 820.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column {
                Text("小小侦探", fontSize = 23.sp, color = ink, fontWeight = FontWeight.Bold)
                Text(case.title, color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("案件 ${round + 1}/${sequence.size}", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(
            Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(25.dp)).padding(19.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("🔎", fontSize = 60.sp)
            Column(Modifier.weight(1f)) {
                Text("侦探线索", color = coral, fontWeight = FontWeight.Bold)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        case.clue,
                        modifier = Modifier.weight(1f),
                        color = ink,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    QuestionReader(case.clue, speaker)
                }
            }
        }
        Text("应该选哪一个？", color = softInk, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.CenterHorizontally))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            case.choices.forEach { choice ->
                val background = when {
                    locked && choice == case.answer -> mint.copy(alpha = 0.34f)
                    selected == choice -> mango.copy(alpha = 0.28f)
                    else -> Color.White
                }
                Column(
                    Modifier
                        .weight(1f)
                        .height(118.dp)
                        .background(background, RoundedCornerShape(23.dp))
                        .clickable(enabled = !locked) {
                            val right = choice == case.answer
                            selected = choice
                            speaker.speak(if (right) "厉害！你是小小侦探！" else "这里闪着亮光，它才是答案。")
                            // hadWrong is set only by wrong taps and cleared only when the round
                            // advances. Any earlier miss in the case therefore keeps this right
                            // tap out of the first-try count.
                            if (right && !hadWrong) correct += 1
                            if (!right) hadWrong = true
                            feedback = when {
                                right -> "破案啦！${case.explanation}"
                                // visibleWrong is a property of the case. A choice equal to it
                                // gets its own message, and every other wrong choice gets the
                                // generic trap message.
                                choice == case.visibleWrong -> "这里很唬人，但线索没有说它。"
                                else -> "这是词语陷阱，继续找真正的线索。"
                            }
                            // A wrong pick leaves locked false, so the child can keep choosing.
                            // Only the right answer disables the cards and starts the delayed
                            // advance.
                            locked = right
                            wrongAttempt += 1
                        },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(case.icons[choice] ?: "❓", fontSize = 45.sp)
                    Text(choice, color = ink, fontWeight = FontWeight.Bold)
                }
            }
        }
        if (locked) {
            Text(
                "💡 ${case.explanation}",
                modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(17.dp)).padding(15.dp),
                color = ink,
                fontWeight = FontWeight.Bold
            )
        }
        // The third argument is true while the text holds the opening prompt phrase or the solved
        // phrase. Wrong-pick messages contain neither, so they show as not good.
        Feedback(feedback, Modifier, feedback.contains("读读线索") || feedback.contains("破案"))
        Spacer(Modifier.weight(1f))
    }
}

/**
 * These read and write pairs only wrap .value or .intValue of a state holder. They let onChoice
 * change state that it receives as parameters instead of through delegated locals.
 */
private fun readRound(round: MutableIntState): Int = round.intValue

private fun writeRound(round: MutableIntState, value: Int) { round.intValue = value }

private fun readFirstTryCorrect(firstTryCorrect: MutableIntState): Int = firstTryCorrect.intValue

private fun writeFirstTryCorrect(firstTryCorrect: MutableIntState, value: Int) { firstTryCorrect.intValue = value }

private fun readRoundHadMistake(roundHadMistake: MutableState<Boolean>): Boolean = roundHadMistake.value

private fun writeRoundHadMistake(roundHadMistake: MutableState<Boolean>, value: Boolean) { roundHadMistake.value = value }

private fun readSelected(selected: MutableState<String>): String = selected.value

private fun writeSelected(selected: MutableState<String>, value: String) { selected.value = value }

private fun readLocked(locked: MutableState<Boolean>): Boolean = locked.value

private fun writeLocked(locked: MutableState<Boolean>, value: Boolean) { locked.value = value }

private fun readWrongAttempt(wrongAttempt: MutableIntState): Int = wrongAttempt.intValue

private fun writeWrongAttempt(wrongAttempt: MutableIntState, value: Int) { wrongAttempt.intValue = value }

private fun readFeedback(feedback: MutableState<String>): String = feedback.value

private fun writeFeedback(feedback: MutableState<String>, value: String) { feedback.value = value }

// Handles a tapped answer: a correct one locks the round and counts as first-try
// only if no mistake was made earlier in the round.
private fun onChoice(
    choice: String,
    current: DetectiveCase,
    speaker: GameSpeaker,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    locked: MutableState<Boolean>,
    wrongAttempt: MutableIntState
) {
    writeSelected(selected, choice)
    if (choice == current.answer) {
        // The mistake flag is read before anything else changes, so a case already missed in this
        // round does not raise the first-try count.
        if (!readRoundHadMistake(roundHadMistake)) writeFirstTryCorrect(firstTryCorrect, readFirstTryCorrect(firstTryCorrect) + 1)
        writeFeedback(feedback, "破案啦！答案是 $choice")
        writeLocked(locked, true)
        speaker.wonderful()
    } else {
        writeRoundHadMistake(roundHadMistake, true)
        // Only wrong taps raise this counter here. The right branch instead locks the round and
        // leaves the counter alone.
        writeWrongAttempt(wrongAttempt, readWrongAttempt(wrongAttempt) + 1)
        writeFeedback(feedback, "再读一遍线索，别着急")
        speaker.oops()
    }
}

/**
 * The states are kept as holder objects as well as delegated locals. The holders are handed to
 * oneLineBoxContent and tap, which read and write the same values that this function shows.
 */
@Composable
fun OneLineGame(onComplete: (Int, Int) -> Unit) {
    val session = remember { LevelRotation.indices("one-line", oneLinePatterns.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    val visitedState = remember { mutableStateOf(listOf<Int>()) }
    var visited by visitedState
    val firstTryCorrectState = remember { mutableIntStateOf(0) }
    val firstTryCorrect by firstTryCorrectState
    val roundHadMistakeState = remember { mutableStateOf(false) }
    var roundHadMistake by roundHadMistakeState
    val lockedState = remember { mutableStateOf(false) }
    var locked by lockedState
    val feedbackState = remember { mutableStateOf("从星星开始，一笔走过所有圆点") }
    var feedback by feedbackState
    val wrongAttemptState = remember { mutableIntStateOf(0) }
    val wrongAttempt by wrongAttemptState
    // round is clamped to the session's last entry, so the pattern lookup stays in range.
    val current = oneLinePatterns[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // Once a drawing is finished, pause briefly, then finish the session or move to the next pattern.
    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        // On the last pattern, locked stays true after onComplete, so the grid's boxes and tap
        // both keep refusing input.
        delay(680)
        if (round == session.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect, session.size)
            onComplete(result.score, result.stars)
        } else {
            round += 1
            // Clearing visited empties the drawn path and the progress dots before the next
            // pattern is composed.
            visited = emptyList()
            locked = false
            roundHadMistake = false
            feedback = "从星星开始，一笔走过所有圆点"
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .widthIn(max = 680.dp)
            .answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(13.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column {
                Text("神奇一笔画", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(current.name, color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("第 ${round + 1}/${session.size} 图", color = purple, fontWeight = FontWeight.Bold)
        }
        QuestionReader("从星星开始，沿着小路依次点过每个圆点", speaker)

        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(sky.copy(0.12f), RoundedCornerShape(28.dp)),
        ) {
            oneLineBoxContent(
                current,
                visitedState,
                speaker,
                lockedState,
                roundHadMistakeState,
                wrongAttemptState,
                feedbackState,
                firstTryCorrectState
            )
        }
        // There is one dot per route point, and a dot is mint while its index is below
        // visited.size. For example, a six-point route with two points visited shows two mint dots
        // and four pale ones.
        Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
            repeat(current.route.size) { index ->
                Box(
                    Modifier
                        .size(13.dp)
                        .background(
                            if (index < visited.size) mint else sky.copy(0.20f),
                            RoundedCornerShape(10.dp)
                        )
                )
            }
        }
        // Only the start prompt and the finished message count as good. The progress message and
        // the broken-line message do not.
        Feedback(feedback, good = feedback.contains("开始") || feedback.contains("画完"))
    }
}

data class PixelCell(val row: Int, val col: Int, val color: Color)

data class PixelPattern(val name: String, val one: List<PixelCell>, val two: List<PixelCell>)

data class MemoryPair(val id: Int, val emoji: String, val label: String)

// One-line drawing game: tap handling and the 3x3 grid that draws the route,
// the visited path and the tappable cells.

// Checks a tapped node against the next step of the route; a wrong node restarts the path.
private fun tap(
current: OneLinePattern,
speaker: GameSpeaker,
lockedState: MutableState<Boolean>,
visitedState: MutableState<List<Int>>,
roundHadMistakeState: MutableState<Boolean>,
wrongAttemptState: MutableIntState,
feedbackState: MutableState<String>,
firstTryCorrectState: MutableIntState,
node: Int
) {
var locked by lockedState
var visited by visitedState
var roundHadMistake by roundHadMistakeState
var wrongAttempt by wrongAttemptState
var feedback by feedbackState
var firstTryCorrect by firstTryCorrectState
/**
 * Taps are ignored after the round is locked or the whole route is drawn, because there is no next
 * route index to compare against.
 */
if (locked || visited.size >= current.route.size) return
/**
 * The expected node is the route entry at the current path length. For route 0,1,2,5,4,3 with
 * visited [0,1], only node 2 is accepted. On an empty path, only the starred first node is
 * accepted.
 */
if (node != current.route[visited.size]) {
roundHadMistake = true
// Any wrong node wipes the whole path, so the child must start again from the star, and the round
// can no longer count as a first try.
visited = emptyList()
wrongAttempt++
feedback = "这条线断开啦，从星星重新试试"
speaker.oops()
return
}
visited = visited + node
if (visited.size == current.route.size) {
// roundHadMistake is cleared only when OneLineGame moves to the next pattern, so one break
// anywhere in the round costs the first-try point.
if (!roundHadMistake) firstTryCorrect++
locked = true
feedback = "一笔画完啦！"
speaker.wonderful()
} else {
feedback = "连上啦，继续画"
}
}

@Composable
private fun BoxWithConstraintsScope.oneLineBoxContent(
current: OneLinePattern,
visitedState: MutableState<List<Int>>,
speaker: GameSpeaker,
lockedState: MutableState<Boolean>,
roundHadMistakeState: MutableState<Boolean>,
wrongAttemptState: MutableIntState,
feedbackState: MutableState<String>,
firstTryCorrectState: MutableIntState
) {
val visited by visitedState
val locked by lockedState
// The box is split into thirds in dp. The node boxes below use these sizes, and nodeOffset uses
// the same thirds in pixels, so the boxes sit on the line ends drawn by the Canvas.
val cellWidth = maxWidth / 3
val cellHeight = maxHeight / 3
// The full route is drawn first in faint purple, and then the visited part is drawn over it in
// mint. Swapping the two loops would hide progress under the guide line.
Canvas(Modifier.fillMaxSize()) {
current.route.zipWithNext().forEach { (from, to) ->
drawLine(purple.copy(alpha = .24f), nodeOffset(from), nodeOffset(to), 9.dp.toPx())
}
visited.zipWithNext().forEach { (from, to) ->
drawLine(mint, nodeOffset(from), nodeOffset(to), 9.dp.toPx())
}
}
// One tappable box is made per route point. Grid cells not on the route get none, and distinct
// keeps a single box per node.
current.route.distinct().forEach { node ->
val selected = node in visited
Box(
Modifier
.align(Alignment.TopStart)
.offset {
// Each 54 dp box is centred in its cell by taking the cell centre minus half the box size. For
// example, with 300 dp width, cellWidth is 100 dp, and node 4 (column 1) gets x = 100 + 50 - 27 =
// 123 dp. Its row is 4 / 3 = 1.
IntOffset(
(cellWidth * (node % 3) + cellWidth / 2 - 27.dp).roundToPx(),
(cellHeight * (node / 3) + cellHeight / 2 - 27.dp).roundToPx()
)
}
.size(54.dp)
.background(if (selected) mint else Color.White, RoundedCornerShape(30.dp))
.clickable(enabled = !locked) {
tap(
current,
speaker,
lockedState,
visitedState,
roundHadMistakeState,
wrongAttemptState,
feedbackState,
firstTryCorrectState,
node
)
},
contentAlignment = Alignment.Center
) {
// The start node always shows the star, even after it is visited. Other visited nodes show a
// check, and unvisited nodes show no text.
Text(
if (node == current.route.first()) "⭐️" else if (selected) "✓" else "",
color = Color.White,
fontSize = 23.sp,
fontWeight = FontWeight.Bold
)
}
}
}

/**
 * Column is node % 3 and row is node / 3, and the half offset moves to the cell centre. For
 * example, node 5 gives x = 2.5 thirds of the width and y = 1.5 thirds of the height.
 */
private fun DrawScope.nodeOffset(node: Int): Offset {
val cellWidth = size.width / 3f
val cellHeight = size.height / 3f
return Offset(cellWidth * (node % 3 + .5f), cellHeight * (node / 3 + .5f))
}

// Lights up a sequence of symbols, then lets the child tap it back in order.
@Composable
fun SequenceMemoryGame(onComplete: (Int, Int) -> Unit) {
    val symbols = remember {listOf("🔴", "🔵", "🟢", "🟡")}
    // Sequence lengths grow from two to five, one per round, and the round count and score total
    // come from this list's size.
    val sequences = remember {
        listOf(
            listOf("🔴", "🔵"),
            listOf("🟢", "🟡", "🔴"),
            listOf("🔵", "🔴", "🟡", "🟢"),
            listOf("🟡", "🟢", "🔵", "🔴", "🟡")
        )
    }
    var round by remember { mutableIntStateOf(0) }
    // Raising this token restarts the playback effect without changing round, so a failed round
    // replays the same sequence.
    var replayToken by remember { mutableIntStateOf(0) }
    var highlighted by remember { mutableStateOf<String?>(null) }
    var inputIndex by remember { mutableIntStateOf(0) }
    var accepting by remember { mutableStateOf(false) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("看小灯依次亮起") }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    val sequence = sequences[round.coerceAtMost(sequences.lastIndex)]
    val scope = rememberCoroutineScope()
    val speaker = rememberGameSpeaker()
    // Plays the sequence again whenever the round changes or a replay is requested.
    LaunchedEffect(round, replayToken) {
        // Input is blocked and the position reset before playback. Each symbol stays lit 520 ms
        // with a 180 ms gap after a 500 ms lead-in, so a three-symbol round opens for input after
        // 500 + 3 × 700 = 2600 ms.
        accepting = false
        inputIndex = 0
        feedback = "看小灯依次亮起"
        delay(500)
        sequence.forEach { symbol ->
            highlighted = symbol
            delay(520)
            highlighted = null
            delay(180)
        }
        accepting = true
        feedback = "轮到你啦"
    }
    fun handleTap(symbol: String) {
        if (!accepting) return
        // inputIndex is the position reached in the current sequence, so each tap must match the
        // symbol shown at that step.
        if (symbol != sequence[inputIndex]) {
            roundHadMistake = true
            // Input is blocked until the replay resets inputIndex to 0 and reopens it, and any
            // partial progress is discarded.
            accepting = false
            feedback = "差一点，再看一遍"
            speaker.oops()
            wrongAttempt += 1
            scope.launch {
                delay(650)
                replayToken += 1
            }
            return
        }
        inputIndex += 1
        // The check follows the increment, so for a two-symbol sequence the round ends on the
        // second correct tap, when inputIndex reaches 2.
        if (inputIndex == sequence.size) {
            if (!roundHadMistake) firstTryCorrect += 1
            accepting = false
            feedback = "真厉害"
            speaker.wonderful()
            scope.launch {
                delay(650)
                if (round == sequences.lastIndex) {
                    // Scores come from first-try rounds only, out of all sequences.
                    val result = resultFromFirstTries(firstTryCorrect, sequences.size)
                    onComplete(result.score, result.stars)
                } else {
                    // Changing round restarts the playback effect, which resets inputIndex and
                    // plays the next, longer sequence.
                    round += 1
                    roundHadMistake = false
                }
            }
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .widthIn(max = 620.dp)
            .answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth()) {
            Text("顺序记忆", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("第 ${round + 1} 关", color = softInk, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.weight(0.25f))
        Mascot(78)
        QuestionReader(if (accepting) "轮到你，请按刚才的顺序点" else "请记住小灯亮起的顺序", speaker)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // chunked(2) lays the four symbols out as two rows of two buttons.
            symbols.chunked(2).forEach { row ->
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { symbol ->
                        Box(
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(if (highlighted == symbol) mango.copy(0.55f) else Color.White, RoundedCornerShape(25.dp))
                                .clickable(enabled = accepting) { handleTap(symbol) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(symbol, fontSize = 50.sp)
                        }
                    }
                }
            }
        }
        // Every message except the retry one counts as good, including the watching and your-turn
        // prompts.
        Feedback(feedback, good = !feedback.contains("再看"))
    }
}

// The animal sudoku screen: its board, its animal picker and its feedback line.
@Composable
fun KidSudokuGame(onComplete: (Int, Int) -> Unit) {
    // Start from the solution with the blank cells cleared.
    val board = remember {
        // The board starts as the solution with the four blank indices set to null, and null marks
        // a cell that still needs an animal.
        mutableStateOf(
            sudokuSolution.mapIndexed { i, item ->
                if (i in sudokuBlanks) null else item
            },
        )
    }
    // The selection starts on index 1, which is a blank, so the animal picker is enabled from the
    // first frame.
    val selected = remember { mutableIntStateOf(1) }
    // Wrong picks are stored per cell index in a set, so several wrong picks on the same cell take
    // off only one first-try point.
    val mistaken = remember { mutableStateOf(emptySet<Int>()) }
    val feedback = remember { mutableStateOf("每行每列都要有四种动物") }
    val locked = remember { mutableStateOf(false) }
    val wrongAttempt = remember { mutableIntStateOf(0) }
    val animals = remember { listOf("🐶", "🐱", "🐰", "🐼") }
    val scope = rememberCoroutineScope()
    val speaker = rememberGameSpeaker()
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(11.dp), modifier = Modifier.fillMaxSize().widthIn(max = 600.dp).answerShake(wrongAttempt.value)) {
        Row(modifier = Modifier.fillMaxWidth()) {
            Text("动物数独", fontSize = 23.sp, fontWeight = FontWeight.Bold, color = ink)
            Spacer(Modifier.weight(1f))
            // The count drops as blanks are filled, from 4 down to 0.
            Text("还差 ${board.value.count { it == null }} 格", fontWeight = FontWeight.Bold, color = purple)
        }
        QuestionReader("点一个空格，再选择应该住进去的动物", speaker)
        Column(
            verticalArrangement = Arrangement.spacedBy(5.dp),
            modifier = Modifier.weight(1f).background(sky.copy(alpha = .1f), RoundedCornerShape(22.dp)).padding(7.dp),
        ) {
            board.value.chunked(4).forEachIndexed { row, values ->
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp), modifier = Modifier.weight(1f)) {
                    values.forEachIndexed { col, item ->
                        val index = row * 4 + col
                        val editable = !locked.value && item == null
                        Box(
                            Modifier.weight(1f).fillMaxHeight().background(if (selected.value == index && item == null) mango.copy(.25f) else Color.White, RoundedCornerShape(14.dp)).clickable(enabled = editable) {
                                selected.value = index
                            },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(item ?: "?", fontSize = 36.sp, fontWeight = FontWeight.Bold, color = if (item == null) purple else ink)
                        }
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(7.dp), modifier = Modifier.fillMaxWidth()) {
            animals.forEach { animal ->
                val activeEmptyCell = board.value[selected.value] == null
                Box(
                    Modifier.weight(1f).height(66.dp).background(Color.White, RoundedCornerShape(17.dp)).clickable(enabled = !locked.value && activeEmptyCell) {
                        // The guard repeats the enabled checks inside the handler, so a stale
                        // click cannot overwrite a filled cell or act after completion.
                        if (locked.value || board.value[selected.value] != null) return@clickable
                        // A new list is built and assigned, so the state holds a different value
                        // and the board recomposes. Changing the old list in place would not
                        // notify Compose.
                        val current = board.value.toMutableList(); val index = selected.value
                        // A pick is judged only against the stored solution, not by checking rows
                        // or columns, so only the single solution animal is accepted for each
                        // blank.
                        if (animal == sudokuSolution[index]) {
                            current[index] = animal
                            board.value = current
                            feedback.value = "填对啦，继续下一格"
                            speaker.wonderful()
                            // This list equality holds only once no null is left and every cell
                            // matches the solution, which happens when the last blank is filled.
                            if (board.value == sudokuSolution) {
                                locked.value = true
                                feedback.value = "完成！这是动物数独的魔法组合"
                                speaker.wonderful()
                                // Cells filled without a wrong pick count as first tries.
                                scope.launch { kidSudokuCompletionDelay(onComplete, resultFromFirstTries(sudokuBlanks.size - mistaken.value.size, sudokuBlanks.size)) }
                            }
                        } else {
                            // Wrong picks leave the cell empty and selected, so the child can try
                            // another animal straight away.
                            mistaken.value = mistaken.value + index
                            wrongAttempt.value += 1
                            feedback.value = "这里会有同动物，请换一个。"
                            speaker.oops()
                        }
                    },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        animal,
                        fontSize = 35.sp,
                    )
                }
            }
        }
        Feedback(feedback.value, good = feedback.value.contains("对") || feedback.value.contains("完成"))
    }
}

@Composable
fun OddOneOutGame(onComplete: (Int, Int) -> Unit) {
    // Each puzzle's answer is one of its four items, and the round count and score total come from
    // this list's size.
    val puzzles = remember {
        listOf(
            OddPuzzle(listOf("🍎", "🍌", "🍓", "🚗"), "🚗", "三个能吃，一个不能吃"),
            OddPuzzle(listOf("🐶", "🐱", "🐰", "🌳"), "🌳", "谁不是动物？"),
            OddPuzzle(listOf("🚌", "🚲", "✈️", "🍰"), "🍰", "谁不是交通工具？"),
            OddPuzzle(listOf("🔺", "🔵", "🟩", "🐟"), "🐟", "谁不是图形？"),
            OddPuzzle(listOf("🥄", "🍴", "🥢", "👟"), "👟", "吃饭时不用谁？")
        )
    }
    var round by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("找出不是同一类的一个") }
    var locked by remember { mutableStateOf(false) }
    val puzzle = puzzles[round.coerceAtMost(puzzles.lastIndex)]

    // Once a round is locked, pause briefly, then finish the game or move to the next round.
    LaunchedEffect(locked) {
        // On the last puzzle, locked stays true after onComplete, which keeps every item disabled.
        if (!locked) return@LaunchedEffect
        delay(550)
        if (round == puzzles.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect, puzzles.size)
            onComplete(result.score, result.stars)
        } else {
            round += 1
            roundHadMistake = false
            locked = false
            feedback = "找出不是同一类的一个"
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 620.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text("谁是卧底", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("${round + 1}/${puzzles.size}", color = softInk, fontWeight = FontWeight.Bold)
        }
        Text(puzzle.hint, color = softInk, fontSize = 19.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)

        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // chunked(2) lays the four items out as a 2x2 grid.
            puzzle.items.chunked(2).forEach { row ->
                Row(
                    Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    row.forEach { item ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(Color.White, RoundedCornerShape(25.dp))
                                .clickable(enabled = !locked) {
                                    // A wrong tap only marks the round. The child can keep
                                    // tapping, but a later right tap no longer counts as a first
                                    // try.
                                    if (item == puzzle.answer) {
                                        if (!roundHadMistake) firstTryCorrect += 1
                                        feedback = "找对了！"
                                        locked = true
                                    } else {
                                        roundHadMistake = true
                                        feedback = "再找找看"
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) { Text(item, fontSize = 54.sp) }
                    }
                }
            }
        }
        Feedback(feedback, good = feedback.contains("找对"))
    }
}

// Schulte grid: a shuffled 4x4 grid of the numbers 1 to 16 that are tapped in order.
@Composable
fun SchulteGridGame(onComplete: (Int, Int) -> Unit) {
    // The shuffle runs once per entry into this screen, and the numbers keep their places while
    // the child plays.
    val numbers = remember { (1..16).shuffled() }
    val expectedState = remember { mutableIntStateOf(1) }
    val expected by expectedState
    val mistakesState = remember { mutableIntStateOf(0) }
    // The start time is taken when the screen is first composed, so the time score includes
    // reading the prompt.
    val startedAt = remember { SystemClock.elapsedRealtime() }
    val feedbackState = remember { mutableStateOf("从 1 开始，按顺序找数字") }
    val feedback by feedbackState
    val lockedState = remember { mutableStateOf(false) }
    val locked by lockedState
    val wrongAttemptState = remember { mutableIntStateOf(0) }
    val wrongAttempt by wrongAttemptState
    val speaker = rememberGameSpeaker()
    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 590.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text("数字寻宝", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text(
                if (expected <= 16) "找 $expected" else "完成",
                color = purple,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        QuestionReader("请按从一到十六的顺序点击数字", speaker)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            numbers.chunked(4).forEach { rowNumbers ->
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowNumbers.forEach { number ->
                        val onCellClick = remember(number, speaker, onComplete) {
                            {
                                tapCell(
                                    value = number,
                                    startedAt = startedAt,
                                    speaker = speaker,
                                    onComplete = onComplete,
                                    expectedState = expectedState,
                                    lockedState = lockedState,
                                    feedbackState = feedbackState,
                                    mistakesState = mistakesState,
                                    wrongAttemptState = wrongAttemptState,
                                )
                            }
                        }
                        // Only the numbers not yet found can be tapped, and none while locked.
                        val cellEnabled = !locked && number >= expected
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(if (number < expected) mint else Color.White, RoundedCornerShape(16.dp))
                                .clickable(enabled = cellEnabled, onClick = onCellClick),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                if (number < expected) "✓" else "$number",
                                color = if (number < expected) Color.White else ink,
                                fontSize = 27.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
        // Only the mistake message, which names the number to find first, shows as not good.
        Feedback(feedback, good = !feedback.contains("先找"))
    }
}

// Handles a tapped number: the expected one moves on, and the sixteenth finishes the round.
private fun tapCell(
    value: Int,
    startedAt: Long,
    speaker: GameSpeaker,
    onComplete: (Int, Int) -> Unit,
    expectedState: MutableIntState,
    lockedState: MutableState<Boolean>,
    feedbackState: MutableState<String>,
    mistakesState: MutableIntState,
    wrongAttemptState: MutableIntState,
) {
    var expected by expectedState
    var mistakes by mistakesState
    var feedback by feedbackState
    var locked by lockedState
    var wrongAttempt by wrongAttemptState
    // Any number other than the expected one counts as a mistake, even one found earlier.
    if (value == expected) {
        // Reaching 16 ends the game at once. locked disables every cell, and onComplete is called
        // straight away, with no delay.
        if (expected == 16) {
            locked = true
            feedback = "全部数字都找到了！"
            // Whole seconds are taken since the screen appeared, with the remainder dropped.
            val seconds = ((SystemClock.elapsedRealtime() - startedAt) / 1000L).toInt()
            // Lose 5 points per mistake and 1 point per second beyond 22 seconds, kept within 40..100.
            val score = max(40, min(100, 100 - mistakes * 5 - max(0, seconds - 22)))
            // For example, 2 mistakes and 30 seconds give 100 - 10 - 8 = 82, which is 2 stars. A
            // perfect run within 22 seconds scores 100 and 3 stars.
            val stars = if (score >= 88) 3 else if (score >= 70) 2 else 1
            speaker.wonderful()
            onComplete(score, stars)
        } else {
            expected += 1
            feedback = "很好，继续找 $expected"
        }
    } else {
        // mistakes feeds the final score, while wrongAttempt only drives the shake, and both rise
        // together on each wrong tap.
        mistakes += 1
        wrongAttempt += 1
        feedback = "先找 $expected"
        speaker.oops()
    }
}
