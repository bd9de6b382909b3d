package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.Ink
import com.eldevan.starsprout.ui.theme.Mint
import com.eldevan.starsprout.ui.theme.Purple
import kotlinx.coroutines.delay

@Composable
fun RotatingBlocksGame(onComplete: (Int, Int) -> Unit) {
    val speaker = rememberGameSpeaker()
    var challenge by remember { mutableIntStateOf(0) }
    val current = remember(challenge) { makeRotatingBlocksPattern(challenge) }
    // Keyed on current, so the playing board resets to the new pattern's start whenever the
    // challenge advances.
    var board by remember(current) { mutableStateOf(current.start) }
    var feedback by remember { mutableStateOf("开始啦") }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }

    fun nextPattern() {
        val nextChallenge = challenge + 1
        // On completion, challenge is not advanced, so the toolbar keeps showing the last round.
        if (nextChallenge > 5) {
            locked = true
            feedback = "任务完成"
            onComplete(firstTryCorrect, 5)
            return
        }
        challenge = nextChallenge
        feedback = "第${nextChallenge}关"
        roundHadMistake = false
        locked = false
    }

    // Turns one block a quarter step clockwise; tapping a block that already matches counts as a mistake.
    fun rotate(index: Int) {
        // This ignores taps during the pause after a solve and after the game ends.
        if (locked) return
        // The check runs before the turn because afterwards the block no longer matches.
        if (board[index] == current.target[index]) {
            wrongAttempt += 1
            roundHadMistake = true
        }
        // Values are indices into the arrow list (up, right, down, left), so +1 is a clockwise
        // quarter turn and % 4 wraps 3 back to 0.
        board = board.toMutableList().also { it[index] = (it[index] + 1) % 4 }
        if (board == current.target) {
            locked = true
            // A round counts as first-try only if no matching block was tapped. The mistake flag
            // is cleared in nextPattern.
            if (!roundHadMistake) firstTryCorrect += 1
            feedback = "对啦"
            gameSpeak(speaker, "对啦")
        }
    }

    // Blocks laid out three per row; the target grid is small and purple, the playing grid is tappable.
    @Composable
    fun ArrowGrid(values: List<Int>, target: Boolean, canTap: Boolean = false) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            values.chunked(3).forEachIndexed { rowIndex, row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    row.forEachIndexed { columnIndex, value ->
                        val index = rowIndex * 3 + columnIndex
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(if (target) 48.dp else 86.dp)
                                .background(
                                    if (target) Purple
                                    else if (value == current.target[index]) Mint
                                    else Color.White,
                                    RoundedCornerShape(if (target) 15.dp else 21.dp)
                                )
                                .clickable(enabled = canTap && !locked) { rotate(index) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = arrow(value),
                                color = if (!target && value != current.target[index]) Ink else Color.White,
                                fontSize = if (target) 28.sp else 45.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }
                    }
                }
            }
        }
    }

    // Keyed on locked, so the effect starts the 800 ms pause only when a round is solved. On the
    // final round nextPattern leaves locked true, so the keys stay the same and onComplete fires
    // only once.
    LaunchedEffect(current, locked) {
        if (locked) {
            delay(800)
            nextPattern()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 30.dp, vertical = 36.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        LabeledGameToolbar(
            title = GameCatalog.game(GameIds.ROTATING_BLOCKS)?.title ?: "旋转积木块",
            challenge = challenge,
            total = 5,
            onSpeak = { gameSpeak(speaker, rotatingBlocksGameVoiceForChallenge(challenge)) }
        )
        GameFeedbackLine(feedback)
        GameCard {
            Column(
                modifier = Modifier.padding(21.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ArrowGrid(
                    values = current.target,
                    target = true
                )
                ArrowDivider("")
                ArrowGrid(
                    values = board,
                    target = false,
                    canTap = true
                )
            }
        }
    }
}

private fun arrow(value: Int): String =
    listOf("\u2191", "\u2192", "\u2193", "\u2190")[value % 4]
