/*
 * Runs a multi-round 3×3 number sliding puzzle in Compose. A remembered session of level indices
 * picks boards from the fixed level list, and taps on tiles next to the empty cell move them into
 * it. A solved board sets locked, which starts a delayed effect that either reports score and
 * stars through onComplete after the final round or loads the next board and resets per-round
 * state. Rounds solved with no rejected tap count toward firstTryCorrect, which decides the final
 * result.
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
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk

import kotlin.math.abs

import kotlinx.coroutines.delay

@Composable
fun NumberSliderGame(onComplete: (Int, Int) -> Unit) {
    // Remembered so the level order is drawn once and kept across recompositions; its entries
    // index numberSliderLevels and its size sets how many rounds are played.
    val session = remember { LevelRotation.indices("number-slider", numberSliderLevels.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var board by remember { mutableStateOf(numberSliderLevels[session.first()].startState) }
    var moves by remember { mutableIntStateOf(0) }
    // Never reset between rounds, so it totals clean solves over the whole session.
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    // While true, tiles ignore taps and the effect below takes over; after the final round nothing
    // clears it, so the finished board stays frozen.
    var locked by remember { mutableStateOf(false) }
    // Only ever grows; each new value feeds answerShake so a rejected tap shakes the layout.
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("点空格旁边的数字，让它们排成 1 到 8") }
    // coerceAtMost keeps the lookup inside session even if round were ever past its last index.
    val current = numberSliderLevels[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()
    // 0 marks the empty cell
    val solved = listOf(1, 2, 3, 4, 5, 6, 7, 8, 0)
    // Once a board is solved, pause briefly, then finish the game or load the next round.
    LaunchedEffect(locked) {
        if (locked) {
            delay(760)
            // onComplete runs only here, once the last session entry has been solved.
            if (round == session.lastIndex) {
                val result = resultFromFirstTries(firstTryCorrect, session.size)
                onComplete(result.score, result.stars)
            } else {
                round += 1
                // Assigning a new list from the level replaces the board state, so the grid
                // recomposes with the fresh layout.
                board = numberSliderLevels[session[round]].startState
                moves = 0
                locked = false
                roundHadMistake = false
                feedback = "点空格旁边的数字，让它们排成 1 到 8"
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 560.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(13.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Column {
                Text("数字华容道", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(current.name, color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("第 ${round + 1}/${session.size} · $moves 步", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("点空格旁边的数字，让它们从一排到八。", color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            QuestionReader("点空格旁边的数字，让它们从一排到八。", speaker)
        }
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(purple.copy(alpha = 0.08f), RoundedCornerShape(28.dp))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // chunked(3) splits the flat list into the three displayed rows, so rowIndex and
            // colIndex map back to a flat position.
            board.chunked(3).forEachIndexed { rowIndex, rowValues ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                    rowValues.forEachIndexed { colIndex, value ->
                        Box(
                            modifier = Modifier.weight(1f).height(84.dp)
                                .background(if (value == 0) sky.copy(alpha = 0.16f) else Color.White, RoundedCornerShape(20.dp))
                                .clickable(enabled = !locked && value != 0) {
                                    // For example, the middle tile of the bottom row has rowIndex
                                    // 2 and colIndex 1, giving index 7.
                                    val index = rowIndex * 3 + colIndex
                                    val empty = board.indexOf(0)
                                    // Row and column distances are compared rather than flat
                                    // indices, so index 6 with empty 5 gives dr 1 and dc 2, a sum
                                    // of 3, and is rejected even though the two indices differ by
                                    // one.
                                    val dr = abs(index / 3 - empty / 3)
                                    val dc = abs(index % 3 - empty % 3)
                                    // A sum of exactly 1 means the tile shares an edge with the
                                    // empty cell; for index 5 and empty 8, dr is 1 and dc is 0, so
                                    // the move is allowed.
                                    if (dr + dc == 1) {
                                        // A modified copy is assigned instead of editing in place,
                                        // so the state sees a new value and the grid recomposes.
                                        board = board.toMutableList().also { next ->
                                            next[empty] = value
                                            next[index] = 0
                                        }
                                        moves += 1
                                        // Comparing the whole list against solved decides the
                                        // branch, and the solved branch also locks input and
                                        // counts a clean round before returning its message.
                                        feedback = if (board == solved) {
                                            locked = true
                                            if (!roundHadMistake) {
                                                firstTryCorrect += 1
                                            }
                                            speaker.wonderful()
                                            "排好了：1 到 8！"
                                        } else {
                                            "继续，靠近空格的数字才能移动"
                                        }
                                    } else {
                                        // A rejected tap leaves the board and move count
                                        // unchanged.
                                        wrongAttempt += 1
                                        if (!locked) {
                                            roundHadMistake = true
                                        }
                                        speaker.oops()
                                        feedback = "这个数字离空格太远，先看空格在哪"
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(if (value == 0) "" else value.toString(), color = ink, fontSize = 38.sp, fontWeight = FontWeight.ExtraBold)
                        }
                    }
                }
            }
        }
        Text("目标：1  2  3 / 4  5  6 / 7  8  空格", color = softInk, fontWeight = FontWeight.Bold)
        // The success style is chosen by text: both the solved message and the opening instruction
        // contain one of these fragments, while the other messages do not.
        Feedback(feedback, good = feedback.contains("排好") || feedback.contains("点空"))
        Spacer(Modifier.weight(1f))
    }
}
