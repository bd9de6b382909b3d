/*
 * Runs a five-round puzzle where the player taps cells of a 3-by-3 grid to rotate arrows until
 * they match a target grid. A tap turns one cell, then checks the whole grid; a match locks input
 * and plays praise, while turning an already matching cell counts as a mistake for that round.
 * Locking starts a timed effect that either loads the next pattern and unlocks, or reports score
 * and stars through onComplete after the last round. Rounds count toward the first-try total only
 * if they had no mistake.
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
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import java.util.Locale
import kotlinx.coroutines.delay

@Composable
fun RotatingBlocksGame(onComplete: (Int, Int) -> Unit) {
    // Indices into rotatingBlocksPatterns for this session; rounds.first() below throws if the
    // list is empty.
    val rounds = remember { LevelRotation.indices("rotating-blocks", rotatingBlocksPatterns.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var playerCells by remember { mutableStateOf(rotatingBlocksPatterns[rounds.first()].start) }
    // Running total across all rounds, never reset between rounds, of rounds solved without any
    // mistake.
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    // While true, taps are ignored so the solved grid stays put during the pause before the next
    // round.
    var locked by remember { mutableStateOf(false) }
    // Never reset; each mistake changes the value passed to answerShake on the outer column.
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("把下面的积木转到和上面一样") }
    // coerceAtMost keeps the lookup inside rounds even if round were to pass its last index.
    val current = rotatingBlocksPatterns[rounds[round.coerceAtMost(rounds.lastIndex)]]
    val speaker = rememberGameSpeaker()

    /** Each cell holds a number of quarter turns; tapping an interactive cell turns it clockwise once. */
    @Composable
    fun ArrowGrid(cells: List<Int>, isTarget: Boolean, interactive: Boolean = false) {
        // chunked(3) lays nine cells out as three rows of three, so row 1, column 2 maps back to
        // index 1 * 3 + 2 = 5.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            cells.chunked(3).forEachIndexed { rowIndex, rowCells ->
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    rowCells.forEachIndexed { columnIndex, turns ->
                        val index = rowIndex * 3 + columnIndex
                        // Player cells turn mint once their turn count equals the target's at that
                        // index; target cells are always tinted purple.
                        Box(
                            modifier = Modifier
                                .size(56.dp)
                                .background(
                                    if (isTarget) purple.copy(alpha = 0.2f) else if (turns == current.target[index]) mint.copy(alpha = 0.3f) else Color.White,
                                    RoundedCornerShape(12.dp)
                                )
                                .clickable(enabled = interactive) {
                                    if (!locked) {
                                        // Builds a new list rather than mutating in place, so
                                        // assigning it to playerCells is seen as a state change; 3
                                        // wraps to 0 after one tap.
                                        val rotated = playerCells.toMutableList().also { it[index] = (it[index] + 1) % 4 }
                                        playerCells = rotated
                                        // The full grid is compared after every tap, so the round
                                        // ends on the first tap that completes the pattern.
                                        if (rotated == current.target) {
                                            locked = true
                                            feedback = "转好啦，就是它！"
                                            speaker.wonderful()
                                            // Only counts if no mistake happened earlier in this
                                            // round.
                                            if (!roundHadMistake) firstTryCorrect += 1
                                        } else if (rotated[index] == (current.target[index] + 1) % 4) {
                                            // Turning a block that already matched its target is the mistake.
                                            roundHadMistake = true
                                            wrongAttempt += 1
                                            feedback = "再转一下试试"
                                            speaker.oops()
                                        }
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                "↑",
                                modifier = Modifier.rotate(turns * 90f),
                                color = if (isTarget) purple else ink,
                                fontWeight = FontWeight.Bold,
                                fontSize = 26.sp
                            )
                        }
                    }
                }
            }
        }
    }

    // Keyed on locked, so it re-runs when a round is solved and again when the next round unlocks,
    // doing nothing in that second run.
    LaunchedEffect(locked) {
        if (locked) {
            // Holds the solved grid on screen for 680 ms before moving on.
            delay(680)
            // Only after the last round is the result reported; onComplete receives the score and
            // stars derived from the first-try count and the round count.
            if (round == rounds.lastIndex) {
                val result = resultFromFirstTries(firstTryCorrect, rounds.size)
                onComplete(result.score, result.stars)
            } else {
                round += 1
                // Loads the next pattern's starting grid before unlocking, so no tap can land on
                // the old grid.
                playerCells = rotatingBlocksPatterns[rounds[round]].start
                locked = false
                // Clears the mistake flag so the next round can count as a first try.
                roundHadMistake = false
                feedback = "把下面的积木转到和上面一样"
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 640.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column {
                Text("旋转积木", color = ink, fontWeight = FontWeight.Bold, fontSize = 23.sp)
                Text(current.name, color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            // Shows the round 1-based, such as 第 1/5 关 for the first of five.
            Text("第 ${round + 1}/${rounds.size} 关", color = purple, fontWeight = FontWeight.Bold)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            val question = "点一下积木，它会顺时针转一格。转得和目标一模一样！"
            Text(question, color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            // Lets the prompt be read aloud with the shared speaker in Simplified Chinese.
            QuestionReader(question, speaker, Locale.SIMPLIFIED_CHINESE)
        }

        Column(
            modifier = Modifier.fillMaxWidth()
                .background(purple.copy(alpha = 0.1f), RoundedCornerShape(24.dp))
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("目标图案", color = purple, fontWeight = FontWeight.Bold)
            ArrowGrid(current.target, true)
        }

        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("你的积木", color = ink, fontWeight = FontWeight.Bold)
            // Only the player's grid is interactive; the target grid above ignores taps.
            ArrowGrid(playerCells, false, true)
        }

        // The default prompt also contains 一样, so it is shown with good true, like the
        // success message.
        Feedback(feedback, good = feedback.contains("转好") || feedback.contains("一样"))
        // The weighted spacer takes the leftover height, keeping the content at the top.
        Spacer(Modifier.weight(1f))
    }
}
