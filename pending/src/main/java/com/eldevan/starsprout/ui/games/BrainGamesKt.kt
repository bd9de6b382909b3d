@file:JvmName("BrainGamesKt")

package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

@Composable
fun RouteMemoryGame(onComplete: (score: Int, stars: Int) -> Unit) {
  val directions = remember { listOf("↑" to "上", "→" to "右", "↓" to "下", "←" to "左") }
  val colors = remember { listOf(sky, coral, mint, purple) }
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
  // The round index is clamped to the last entry of cycle so the pattern lookup stays in range
  // even if round overshoots.
  val current = patterns[cycle[round.value.coerceAtMost(cycle.lastIndex)]]
  val speaker = rememberGameSpeaker()
  // Plays the route step by step, then lets the player repeat it.
  LaunchedEffect(round.value, replayKey.value) {
    // Input is closed and cleared first, so taps made during playback are never counted.
    accepting.value = false
    userInput.value = emptyList()
    hint.value = "看小狐狸走过的路线"
    delay(430)
    // Each step shows for 430 ms with a 150 ms gap, so a 3-step route plays in 430 + 3 × 580 =
    // 2170 ms before input opens.
    current.steps.forEach { step -> highlighted.value = step; delay(430); highlighted.value = null; delay(150) }
    accepting.value = true; hint.value = "轮到你啦！"
  }
  // Replays after a wrong route, moves on or finishes after a completed one.
  LaunchedEffect(hint.value) {
    // A hint starting with "这条路" triggers a replay of the same route after 650 ms; bumping
    // replayKey restarts the playback effect without changing the round.
    if (hint.value.startsWith("这条路")) { delay(650); replayKey.value += 1 }
    // Only the route-complete hint moves the game on; every other hint stops here.
    if (hint.value != "路线全记住啦！") return@LaunchedEffect
    delay(660)
    if (round.value == cycle.lastIndex) {
      val result = resultFromFirstTries(firstTryCorrect.intValue, cycle.size)
      onComplete(result.score, result.stars)
    } else { round.intValue += 1; roundHadMistake.value = false }
  }
  // A highlight set by the player's own tap is cleared after 140 ms; during playback accepting is
  // false, so the route's own timing is left alone.
  LaunchedEffect(highlighted.value, accepting.value) { if (highlighted.value != null && accepting.value) { delay(140); highlighted.value = null } }
  Column(Modifier.fillMaxSize().widthIn(max = 680.dp).answerShake(wrongTry.intValue), verticalArrangement = Arrangement.spacedBy(13.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
      Column { Text("路线记忆", color = ink, fontWeight = FontWeight.Bold, fontSize = 23.sp); Text(current.name, color = softInk, fontWeight = FontWeight.Bold) }
      Spacer(Modifier.weight(1f)); Text("第 ${round.value + 1}/${cycle.size} 条", color = purple, fontWeight = FontWeight.Bold)
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
      Text("🦊", fontSize = 27.sp)
      // Arrows already matched by the player's input turn mint; the rest stay faint.
      current.steps.indices.forEach { index -> Text(directions[current.steps[index]].first, color = if (index < userInput.value.size) mint else softInk.copy(alpha = .25f), fontWeight = FontWeight.Bold, fontSize = 23.sp) }
      Text("🏡", fontSize = 27.sp)
    }
    Spacer(Modifier.weight(.2f))
    QuestionReader(if (accepting.value) "轮到你，带小狐狸走同一条路" else "仔细看，小狐狸正在走路", speaker)
    Column(verticalArrangement = Arrangement.spacedBy(9.dp), horizontalAlignment = Alignment.CenterHorizontally) {
      // Button indices follow the directions list (0 up, 1 right, 2 down, 3 left), laid out as a
      // compass: up on top, left and right in the middle row, down below.
      DirectionButton(directions, colors, current, speaker, highlighted, accepting, userInput, roundHadMistake, wrongTry, hint, firstTryCorrect, 0)
      Row(horizontalArrangement = Arrangement.spacedBy(74.dp), verticalAlignment = Alignment.Top) {
        DirectionButton(directions, colors, current, speaker, highlighted, accepting, userInput, roundHadMistake, wrongTry, hint, firstTryCorrect, 3)
        DirectionButton(directions, colors, current, speaker, highlighted, accepting, userInput, roundHadMistake, wrongTry, hint, firstTryCorrect, 1)
      }
      DirectionButton(directions, colors, current, speaker, highlighted, accepting, userInput, roundHadMistake, wrongTry, hint, firstTryCorrect, 2)
    }
    // Asking to watch again marks the round as not solved on the first try.
    TextButton({ roundHadMistake.value = true; replayKey.value += 1 }, enabled = accepting.value) { Text("🔊 再看一遍") }
    Feedback(hint.value, Modifier, hint.value.contains("看") || hint.value.contains("对啦") || hint.value.contains("记住"))
    Spacer(Modifier.weight(.2f))
  }
}
