/*
 * Builds the data for the brain games and the route-memory screen: 500 generated pattern puzzles,
 * a fixed list of flash-number questions, a shuffled matching deck, and the route game. In the
 * route game, RouteMemoryGame holds all the state. One launched effect plays the current route by
 * lighting buttons. DirectionButton passes clicks to tap, which checks each step and writes a hint
 * string. A second effect watches that hint text to replay the route after a mistake or to move to
 * the next round after a success, so the hint strings also drive control flow.
 */
@file:JvmName("BrainGamesKt")

package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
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

/**
 * Holds 60 symbols; every index into it wraps modulo its size, so cursors can grow without bounds
 * checks.
 */
private val patternSymbolPool = listOf(
    "🔴", "🔵", "🟢", "🟡", "🟣", "🟠", "🟥", "🟦",
    "🌱", "🌷", "🌳", "🌻", "🍎", "🍌", "🍇", "🍓",
    "🐱", "🐶", "🐰", "🐼", "⭐️", "🌙", "☀️", "☁️",
    "⬆️", "➡️", "⬇️", "⬅️", "1", "2", "3", "4",
    "🧸", "⚽️", "🪁", "🎈", "🐠", "🦀", "🐙", "🐬",
    "🚗", "🚌", "🚲", "🚂", "🌈", "❄️", "🍀", "🔥",
    "🎵", "🎨", "🧩", "🏠", "⛺️", "🏰", "🚀", "🛸",
    "💎", "🎁", "🪄", "🌼",
)

/**
 * Example for index 0: symbolCount 2, step 3, start 0 gives the cycle 🔴🟡. answerPosition is
 * (0+6)%2 = 0, so the answer is 🔴. The distractor cursor starts at 6 and picks 🟥, then 🟦+5 lands
 * on slot 11, 🌻. Rotation 0 leaves the choices as 🔴🟥🌻.
 */
internal val generatedPatternPuzzles = (0 until 500).map { index ->
    val symbolCount = 2 + index % 3
    val step = listOf(3, 5, 7, 11, 13)[index % 5]
    val firstSymbolIndex = (index * 7 + index / 11) % patternSymbolPool.size
    val cycle = mutableListOf<String>()
    var cursor = firstSymbolIndex
    // Repeats are skipped. Stride 3 already reaches 20 distinct slots of the 60, so at most 4
    // unique symbols are always found.
    while (cycle.size < symbolCount) {
        val symbol = patternSymbolPool[cursor % patternSymbolPool.size]
        if (symbol !in cycle) cycle.add(symbol)
        cursor += step
    }
    // Must agree with the "?" slot of visibleCycle: both add index / 60 as a phase offset, so the
    // answer is element (6 + offset) % size, the one that follows the sixth visible symbol.
    val answerPosition = (index / patternSymbolPool.size + 6) % cycle.size
    val answer = cycle[answerPosition]
    // The answer is seeded first, so it is always among the choices and can never be added twice.
    val distractors = mutableListOf(answer)
    // Starts past the last cycle cursor, shifted by index, with a stride two larger than the
    // cycle's own step.
    var distractorCursor = cursor + index
    while (distractors.size < 3) {
        val symbol = patternSymbolPool[distractorCursor % patternSymbolPool.size]
        if (symbol !in distractors) distractors.add(symbol)
        distractorCursor += step + 2
    }
    // A nonzero rotation moves the answer out of slot 0; with rotation 1 it ends up last.
    val rotation = index % distractors.size
    // For indices 60 and above, index / 60 shifts the phase, so the shown sequence can begin
    // mid-cycle.
    val visibleCycle = List(6) { visibleIndex -> cycle[(visibleIndex + index / patternSymbolPool.size) % cycle.size] }
    PatternPuzzle(
        sequence = visibleCycle + "?",
        answer = answer,
        choices = distractors.drop(rotation) + distractors.take(rotation),
    )
}

/**
 * In each entry the first string appears among its four choices at a varying position. The other
 * choices swap, drop or change digits of it.
 */
internal val flashNumberQuestions = listOf(
    FlashNumberQuestion("28", listOf("28", "82", "26", "38")),
    FlashNumberQuestion("53", listOf("35", "53", "58", "63")),
    FlashNumberQuestion("74", listOf("47", "79", "74", "64")),
    FlashNumberQuestion("91", listOf("19", "81", "91", "97")),
    FlashNumberQuestion("407", listOf("470", "407", "417", "704")),
    FlashNumberQuestion("316", listOf("361", "316", "318", "216")),
    FlashNumberQuestion("725", listOf("752", "735", "725", "527")),
    FlashNumberQuestion("908", listOf("980", "906", "809", "908")),
    FlashNumberQuestion("2146", listOf("2164", "2146", "2046", "2416")),
    FlashNumberQuestion("3705", listOf("3750", "3075", "3705", "3708")),
    FlashNumberQuestion("6821", listOf("6812", "6821", "6281", "6921")),
    FlashNumberQuestion("4953", listOf("4593", "4958", "4953", "4935")),
)

/**
 * Six symbols doubled give 12 cards. The index is assigned after shuffling, so it equals the
 * card's position in the dealt deck.
 */
internal fun makeDeck(): List<MatchCard> = listOf("🦊", "🐼", "🐸", "🐳", "🦁", "🐰")
    .let { it + it }
    .shuffled()
    .mapIndexed { index, symbol -> MatchCard(index, symbol) }

@Composable
fun RouteMemoryGame(onComplete: (score: Int, stars: Int) -> Unit) {
  // Position matters: the route steps and tap compare indices 0–3 into this list and into colors.
  val directions = remember { listOf("↑" to "上", "→" to "右", "↓" to "下", "←" to "左") }
  val colors = remember { listOf(sky, coral, mint, purple) }
  // Each step value indexes directions, so 1 means right and 2 means down.
  val patterns = remember { listOf(
    RouteMemoryPattern("花园小路", listOf(1, 2, 1)),
    RouteMemoryPattern("森林转弯", listOf(0, 1, 2, 1)),
    RouteMemoryPattern("彩虹桥", listOf(1, 1, 2, 3)),
    RouteMemoryPattern("星星山坡", listOf(0, 1, 0, 1, 2)),
    RouteMemoryPattern("海边散步", listOf(1, 2, 2, 3, 1)),
    RouteMemoryPattern("云朵迷宫", listOf(0, 1, 2, 1, 0, 3)),
    RouteMemoryPattern("月光小径", listOf(1, 0, 3, 2, 1, 2)),
    RouteMemoryPattern("火箭航线", listOf(0, 1, 1, 2, 3, 2, 1))
  ) }
  // Each element selects a pattern, and the list's size is the number of rounds shown and scored.
  val cycle = remember { LevelRotation.indices("route-memory", patterns.size, 5) }
  val round = remember { mutableIntStateOf(0) }
  val userInput = remember { mutableStateOf(emptyList<Int>()) }
  val highlighted = remember { mutableStateOf<Int?>(null) }
  val accepting = remember { mutableStateOf(false) }
  val roundHadMistake = remember { mutableStateOf(false) }
  val firstTryCorrect = remember { mutableIntStateOf(0) }
  val hint = remember { mutableStateOf("看小狐狸走过的路线") }
  val replayKey = remember { mutableIntStateOf(0) }
  val wrongTry = remember { mutableIntStateOf(0) }
  // The coercion keeps the lookup in range if round ever passes the last index.
  val current = patterns[cycle[round.value.coerceAtMost(cycle.lastIndex)]]
  val speaker = rememberGameSpeaker()
  // Plays the route step by step, then lets the player repeat it.
  LaunchedEffect(round.value, replayKey.value) {
    accepting.value = false
    userInput.value = emptyList()
    hint.value = "看小狐狸走过的路线"
    // Example: a 3-step route takes 430 + 3 × (430 + 150) = 2170 ms before input is accepted. A
    // change of round or replayKey restarts this effect from the top.
    delay(430)
    current.steps.forEach { step -> highlighted.value = step; delay(430); highlighted.value = null; delay(150) }
    accepting.value = true; hint.value = "轮到你啦！"
  }
  // Replays after a wrong route, moves on or finishes after a completed one.
  LaunchedEffect(hint.value) {
    // A hint beginning with "这条路" is only set by a wrong tap. Bumping replayKey after 650 ms
    // restarts the playback effect, which also resets the hint.
    if (hint.value.startsWith("这条路")) { delay(650); replayKey.value += 1 }
    if (hint.value != "路线全记住啦！") return@LaunchedEffect
    delay(660)
    // Only a fully correct route sets this hint. The final round reports the result, and earlier
    // rounds advance with mistake tracking cleared.
    if (round.value == cycle.lastIndex) {
      val result = resultFromFirstTries(firstTryCorrect.intValue, cycle.size)
      onComplete(result.score, result.stars)
    } else { round.intValue += 1; roundHadMistake.value = false }
  }
  // During input, a tapped button's highlight clears after 140 ms. Playback highlights are left
  // alone because accepting is false then.
  LaunchedEffect(highlighted.value, accepting.value) { if (highlighted.value != null && accepting.value) { delay(140); highlighted.value = null } }
  Column(Modifier.fillMaxSize().widthIn(max = 680.dp).answerShake(wrongTry.intValue), verticalArrangement = Arrangement.spacedBy(13.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
      Column { Text("路线记忆", color = ink, fontWeight = FontWeight.Bold, fontSize = 23.sp); Text(current.name, color = softInk, fontWeight = FontWeight.Bold) }
      Spacer(Modifier.weight(1f)); Text("第 ${round.value + 1}/${cycle.size} 条", color = purple, fontWeight = FontWeight.Bold)
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
      Text("🦊", fontSize = 27.sp)
      // Steps at positions below the number already entered turn mint, so the route row shows
      // progress.
      current.steps.indices.forEach { index -> Text(directions[current.steps[index]].first, color = if (index < userInput.value.size) mint else softInk.copy(alpha = .25f), fontWeight = FontWeight.Bold, fontSize = 23.sp) }
      Text("🏡", fontSize = 27.sp)
    }
    Spacer(Modifier.weight(.2f))
    QuestionReader(if (accepting.value) "轮到你，带小狐狸走同一条路" else "仔细看，小狐狸正在走路", speaker)
    Column(verticalArrangement = Arrangement.spacedBy(9.dp), horizontalAlignment = Alignment.CenterHorizontally) {
      // Buttons are placed as a cross: up on top, left and right in the middle row, down at the
      // bottom.
      DirectionButton(directions, colors, current, speaker, highlighted, accepting, userInput, roundHadMistake, wrongTry, hint, firstTryCorrect, 0)
      Row(horizontalArrangement = Arrangement.spacedBy(74.dp), verticalAlignment = Alignment.Top) {
        DirectionButton(directions, colors, current, speaker, highlighted, accepting, userInput, roundHadMistake, wrongTry, hint, firstTryCorrect, 3)
        DirectionButton(directions, colors, current, speaker, highlighted, accepting, userInput, roundHadMistake, wrongTry, hint, firstTryCorrect, 1)
      }
      DirectionButton(directions, colors, current, speaker, highlighted, accepting, userInput, roundHadMistake, wrongTry, hint, firstTryCorrect, 2)
    }
    // Asking for a replay marks the round as having a mistake, so it no longer counts as a first
    // try.
    TextButton({ roundHadMistake.value = true; replayKey.value += 1 }, enabled = accepting.value) { Text("🔊 再看一遍") }
    // The flag is true for the watching, step-correct and completion hints, and false for "轮到你啦！"
    // and the wrong-route hint.
    Feedback(hint.value, Modifier, hint.value.contains("看") || hint.value.contains("对啦") || hint.value.contains("记住"))
    Spacer(Modifier.weight(.2f))
  }
}

/**
 * Checks one press against the next expected step and updates the shared state. The feedback
 * string it writes is what RouteMemoryGame's hint effect reacts to.
 */
private fun tap(
    current: RouteMemoryPattern,
    speaker: GameSpeaker,
    accepting: MutableState<Boolean>,
    input: MutableState<List<Int>>,
    highlighted: MutableState<Int?>,
    roundHadMistake: MutableState<Boolean>,
    wrongAttempt: MutableIntState,
    feedback: MutableState<String>,
    firstTryCorrect: MutableIntState,
    index: Int,
) {
    // Presses are ignored during playback and after the route is already complete.
    if (!accepting.value || input.value.size >= current.steps.size) return
    highlighted.value = index
    // Example: for the route [1, 2, 1], pressing 1, 2, 2 fails on the third press, where step 1 is
    // expected.
    if (index != current.steps[input.value.size]) {
        // 走错一步: 整条路从头重走, 并记一次错误
        roundHadMistake.value = true
        accepting.value = false
        input.value = emptyList()
        wrongAttempt.intValue += 1
        // The "这条路" prefix is what triggers the automatic replay.
        feedback.value = "这条路不对，小狐狸会再走一次"
        speaker.oops()
        return
    }
    input.value = input.value + index
    if (input.value.size == current.steps.size) {
        // A round earns first-try credit only if neither a wrong press nor the replay button
        // occurred in it.
        if (!roundHadMistake.value) {
            firstTryCorrect.intValue += 1
        }
        accepting.value = false
        // This exact string is matched by the hint effect to advance or finish.
        feedback.value = "路线全记住啦！"
        speaker.wonderful()
    } else {
        feedback.value = "对啦，继续走"
    }
}

/**
 * Draws one direction button. index must be valid for both directions and colors. The white border
 * shows when highlighted equals index, whether set by playback or by a press, and clicks are
 * enabled only while input is accepted.
 */
@Composable
private fun DirectionButton(
    directions: List<Pair<String, String>>,
    colors: List<Color>,
    current: RouteMemoryPattern,
    speaker: GameSpeaker,
    highlighted: MutableState<Int?>,
    accepting: MutableState<Boolean>,
    input: MutableState<List<Int>>,
    roundHadMistake: MutableState<Boolean>,
    wrongAttempt: MutableIntState,
    feedback: MutableState<String>,
    firstTryCorrect: MutableIntState,
    index: Int,
) {
    val (mark, label) = directions[index]
    Column(
        modifier = Modifier
            .size(width = 90.dp, height = 72.dp)
            .background(colors[index], RoundedCornerShape(21.dp))
            .border(
                if (highlighted.value == index) 6.dp else 0.dp,
                Color.White,
                RoundedCornerShape(21.dp),
            )
            .clickable(enabled = accepting.value) {
                tap(current, speaker, accepting, input, highlighted, roundHadMistake, wrongAttempt, feedback, firstTryCorrect, index)
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(mark, color = Color.White, fontSize = 36.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
