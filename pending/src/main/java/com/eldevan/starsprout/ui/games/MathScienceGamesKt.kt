/*
 * Runs a 3x3 sliding-number puzzle for a fixed number of rounds and reports one result at the end.
 * Board, move count and per-round flags live in remembered Compose state inside NumberSliderGame.
 * Tile taps go through move, which checks adjacency and locks the round once the board matches the
 * solved order. The scaffold's next-round callback either reseeds the board through resetRound or
 * calls finish, which passes the totals to finishPerceptionGame and then to onFinish. Boards come
 * from shuffledSlideBoard, which walks the blank away from the solved layout with a seeded
 * xorshift generator, so each round's layout is repeatable and can be solved.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

@Composable
fun NumberSliderGame(speaker: GameSpeaker, repository: AppRepository, maxRounds: Int, onFinish: (GameResult) -> Unit) {
  // Solved order is 1 to 8 with the blank (0) last; move and the shuffle both compare against it
  // with list equality.
  val solved = listOf(1, 2, 3, 4, 5, 6, 7, 8, 0)
  var round by remember { mutableIntStateOf(0) }
  // Uses the same seed that resetRound computes for round 0, so the first board matches a reset at
  // round 0.
  var board by remember { mutableStateOf<List<Int>>(shuffledSlideBoard(solved, 0xC0DE2001u)) }
  var moves by remember { mutableIntStateOf(0) }
  // Counts rounds solved with no wrong tap and no skip; unlike moves it is never reset between
  // rounds.
  var firstTryCorrect by remember { mutableIntStateOf(0) }
  var roundHadMistake by remember { mutableStateOf(false) }
  var locked by remember { mutableStateOf(false) }
  var wrongAttempt by remember { mutableIntStateOf(0) }
  var feedback by remember { mutableStateOf("点相邻的数字移动到空格里") }

  // 新一轮时重新洗牌 + 复位局部状态
  fun resetRound() {
    // Each round adds round*9973 to the base seed, so rounds get different but repeatable boards;
    // wrongAttempt and firstTryCorrect are not reset here, so they keep totals across rounds.
    board = shuffledSlideBoard(solved, 0xC0DE2001u + round.toUInt() * 9973u)
    moves = 0
    locked = false
    roundHadMistake = false
    feedback = "点相邻的数字移动到空格里"
  }

  fun finish() {
    // Score is 100 only when the last round ended locked with no wrong tap in the whole game.
    // Otherwise it is the share of first-try rounds, so 2 of 3 gives 200/3 = 66. Time is the last
    // round's moves times 11 with a floor of 24, so 5 moves give 55 and 1 move gives 24.
    onFinish(
      finishPerceptionGame(
        speaker = speaker,
        repository = repository,
        gameId = 2,
        difficulty = 2,
        maxRounds = maxRounds,
        score = if (locked && wrongAttempt == 0) 100 else (firstTryCorrect * 100 / maxRounds).coerceIn(0, 100),
        firstTryCorrect = firstTryCorrect,
        wrongAttemptCount = wrongAttempt,
        completionSeconds = (moves * 11).coerceAtLeast(24)
      )
    )
  }

  // 只能把空格上下左右相邻的数字滑进空格
  fun move(index: Int) {
    // After a solve or a skip, taps are ignored until the next round clears locked.
    if (locked) {
      return
    }
    val empty = board.indexOf(0)
    // Uses Manhattan distance on the grid. Index 2 and an empty cell at 3 are consecutive indexes
    // but sit in different rows (distance 1+2=3), so that tap is rejected.
    val adjacent = abs(index / 3 - empty / 3) + abs(index % 3 - empty % 3) == 1
    if (!adjacent) {
      roundHadMistake = true
      wrongAttempt += 1
      feedback = "Oops，只能移动空格旁边的数字"
      speaker.oops()
      return
    }
    // Builds a new list so the state holder receives a distinct value and the previous board is
    // left untouched.
    val next = board.toMutableList()
    next[empty] = next[index]
    next[index] = 0
    board = next
    moves += 1
    // A round adds to firstTryCorrect only if it had no wrong tap.
    if (next == solved) {
      if (!roundHadMistake) {
        firstTryCorrect += 1
      }
      locked = true
      feedback = "数字排好队啦！"
      speaker.wonderful()
    } else {
      feedback = "很好，继续让数字回到家"
    }
  }

  PerceptionScaffold(
    round = round,
    maxRounds = maxRounds,
    instruction = "9 个数字要回到 1-8 的顺序，空格帮它们移动。",
    feedback = feedback,
    wrongAttempt = wrongAttempt,
    locked = locked,
    onRepeat = { speaker.repeat(readFeedback(feedback)) },
    onNextRound = {
      // 前进到固定轮数后结束，不循环
      if (round + 1 >= maxRounds) {
        // With maxRounds 3, presses on rounds 0 and 1 advance and the press on round 2 finishes.
        finish()
      } else {
        round += 1
        resetRound()
      }
    },
    onSkip = {
      wrongAttempt += 4
      roundHadMistake = true
      board = solved
      moves = 24
      locked = true
      feedback = "让爸爸帮忙一起完成这一轮。"
      speaker.encourage()
    }
  ) {
    // 主画布：3x3 数字滑块盘
    Card(
      colors = CardDefaults.cardColors(containerColor = MoonWhite),
      modifier = Modifier.fillMaxWidth()
    ) {
      Column(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
      ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          AssistChip(
            onClick = { speaker.hint(readFeedback(feedback)) },
            label = { Text("🔊 提示") }
          )
          AssistChip(
            onClick = { speaker.repeat(readFeedback(feedback)) },
            label = { Text("再听一次") }
          )
        }
        BoxWithConstraints(modifier = Modifier.fillMaxWidth(0.9f)) {
          // Takes away the two 6dp gaps between three cells and caps the size at 112dp; a
          // 300dp-wide box gives (300-12)/3 = 96dp.
          val cell = ((maxWidth - 12.dp) / 3).coerceAtMost(112.dp)
          Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            for (row in 0..2) {
              Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                for (col in 0..2) {
                  val index = row * 3 + col
                  val value = board[index]
                  SlideTileCell(
                    value = value,
                    size = cell,
                    onClick = { move(index) }
                  )
                }
              }
            }
          }
        }
        // 专注进度：Oops 次数 + 本轮已移动次数
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          StatPill("Oops", wrongAttempt, Color(0xFFFFE0F2))
          StatPill("移动", moves, LavenderMist)
        }
      }
    }
  }
}

@Composable
private fun SlideTileCell(value: Int, size: Dp, onClick: () -> Unit) {
  val background = if (value == 0) MoonWhite else Color(0xFFE6E1FF)
  // Clicks are disabled on the blank, so move never receives the blank's own index.
  Box(
    modifier = Modifier
      .size(size)
      .clip(RoundedCornerShape(18.dp))
      .background(background, RoundedCornerShape(18.dp))
      .clickable(enabled = value != 0, onClick = onClick)
      .semantics {
        contentDescription = if (value == 0) "空格" else "数字$value"
      },
    contentAlignment = Alignment.Center
  ) {
    if (value != 0) {
      // Font scales with the cell, so a 96dp cell gives 44.16sp.
      Text(
        text = value.toString(),
        fontSize = (size.value * 0.46f).sp,
        fontWeight = FontWeight.Bold,
        color = StarryIndigo
      )
    }
  }
}

private fun shuffledSlideBoard(solved: List<Int>, seed: UInt): List<Int> {
  var state = seed
  // This is a 32-bit xorshift with shifts 13, 17 and 5. UInt shr is a logical shift, and the state
  // is read back as a signed Int, so results can be negative.
  fun next(): Int {
    state = state xor (state shl 13)
    state = state xor (state shr 17)
    state = state xor (state shl 5)
    return state.toInt()
  }
  // 从空格处随机走若干步，保证生成的是可解盘面
  var board = solved
  var empty = board.indexOf(0)
  // Only legal blank moves are made, so reversing these 40 steps always solves the board.
  repeat(40) {
    val row = empty / 3
    val col = empty % 3
    val candidates = buildList {
      if (row > 0) add(empty - 3)
      if (row < 2) add(empty + 3)
      if (col > 0) add(empty - 1)
      if (col < 2) add(empty + 1)
    }
    // abs(Int.MIN_VALUE) stays negative, so the remainder can be negative; coerceAtLeast keeps the
    // index valid, turning MIN_VALUE % 3 = -2 into 0.
    val pick = candidates[(abs(next()) % candidates.size).coerceAtLeast(0)]
    val swapped = board.toMutableList()
    swapped[empty] = swapped[pick]
    swapped[pick] = 0
    board = swapped
    empty = pick
  }
  // The walk can return to the solved layout; reversing it then keeps a round from starting
  // already solved.
  return if (board == solved) board.reversed() else board
}
