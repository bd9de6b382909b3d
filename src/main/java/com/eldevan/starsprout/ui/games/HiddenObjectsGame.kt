/*
 * Runs a find-the-object round game: a 4-by-4 grid of emoji tiles is shown, and the player must
 * tap the five target emoji in a fixed order. A correct tap marks the tile found and sets locked.
 * The LaunchedEffect keyed on locked then waits, and either moves to the next target or reports
 * the result through onComplete. The click handler and the effect share targetIndex,
 * roundHadMistake, firstTryCorrect, found and locked.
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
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
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.Mascot
import com.eldevan.starsprout.ui.kidCard
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

@Composable
fun HiddenObjectsGame(onComplete: (score: Int, stars: Int) -> Unit) {
    // Each target string also appears exactly once in scene. Tiles are matched by exact string
    // equality, so the emoji forms in the two lists must be identical.
    val targets = remember { listOf("🔑", "🦋", "🍎", "⭐️", "🐞") }
    val scene = remember {
        // The 16 entries become four rows of four through chunked(4).
        listOf("🌳", "🦋", "☁️", "🍎", "🌼", "🪨", "🐞", "🍄", "🔑", "🌈", "🐿️", "⭐️", "🌻", "🪵", "🐇", "🌿")
    }
    var targetIndex by remember { mutableIntStateOf(0) }
    // Counts the targets picked with no wrong tap earlier in their round, so it ranges from 0 to
    // targets.size.
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    // Set by any wrong tap and cleared only when the effect advances to the next target.
    var roundHadMistake by remember { mutableStateOf(false) }
    var found by remember { mutableStateOf(emptySet<String>()) }
    var feedback by remember { mutableStateOf("在画面里找到它") }
    // While true, every tile is unclickable, and turning it true starts the delayed advance in the
    // effect.
    var locked by remember { mutableStateOf(false) }

    // After a correct pick, pause briefly, then move to the next target or finish the game.
    LaunchedEffect(locked) {
        // The effect also runs on first composition and when locked is reset to false; this check
        // makes those runs do nothing.
        if (locked) {
            delay(550)
            // After the last target, locked is never reset, so the grid stays disabled once
            // onComplete has been called.
            if (targetIndex == targets.lastIndex) {
                // For example, if the player gets 3 of the 5 targets on the first try, this call
                // is resultFromFirstTries(3, 5).
                val result = resultFromFirstTries(firstTryCorrect, targets.size)
                onComplete(result.score, result.stars)
            } else {
                // The index moves on before locked is cleared, so no tap can be checked against
                // the target that was just found.
                targetIndex++
                roundHadMistake = false
                locked = false
                feedback = "在画面里找到它"
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().widthIn(max = 720.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text("森林寻宝", fontSize = 23.sp, fontWeight = FontWeight.Bold, color = ink)
            Spacer(Modifier.weight(1f))
            Text("${targetIndex + 1}/${targets.size}", color = softInk, fontWeight = FontWeight.Bold)
        }
        Row(modifier = Modifier.fillMaxWidth().kidCard(13.dp), verticalAlignment = Alignment.CenterVertically) {
            Mascot(66)
            Spacer(Modifier.width(12.dp))
            Column {
                Text("请找到", color = softInk)
                // coerceAtMost keeps the lookup in range, although the effect never increments
                // past lastIndex.
                Text(targets[targetIndex.coerceAtMost(targets.lastIndex)], fontSize = 42.sp)
            }
            Spacer(Modifier.weight(1f))
            Text("已找到 ${found.size}", color = purple, fontWeight = FontWeight.Bold)
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            scene.chunked(4).forEach { chunk ->
                Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    chunk.forEach { tile ->
                        val isFound = tile in found
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(if (isFound) mint else Color.White, RoundedCornerShape(19.dp))
                                .clickable(enabled = !locked && !isFound) {
                                    if (tile == targets[targetIndex]) {
                                        // If the player taps a wrong tile and then the right one,
                                        // the target still advances but does not add to the
                                        // first-try count.
                                        if (!roundHadMistake) firstTryCorrect++
                                        found = found + tile
                                        feedback = "真棒，找到了"
                                        locked = true
                                    } else {
                                        // A wrong tap does not lock the grid, so the player can
                                        // keep trying in the same round.
                                        roundHadMistake = true
                                        feedback = "这不是想找的，再看看"
                                    }
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(if (isFound) "✓" else tile, fontSize = 38.sp, fontWeight = FontWeight.Bold, color = if (isFound) Color.White else ink)
                        }
                    }
                }
            }
        }
        // The third argument is true for the starting prompt and the success message, because both
        // contain the matched substring. It is false for the wrong-tap message.
        Feedback(feedback, Modifier.align(Alignment.CenterHorizontally), feedback.contains("找到") || feedback.contains("真棒"))
    }
}
