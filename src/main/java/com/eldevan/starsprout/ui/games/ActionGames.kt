/*
 * Runs a fifteen-second tap-the-target game in Compose and reports a score and a star rating.
 * ReactionGame keeps each round value in remembered state. The start card switches the round on. A
 * LaunchedEffect keyed on that flag then counts down once per second. Each tap on the target adds
 * a hit and jumps it to a random spot. The timer and the twelfth tap both lead to finish(), which
 * reports the result once. ActionMetric and GameCover hold no state and only draw what they are
 * given.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.Coral
import com.eldevan.starsprout.ui.theme.Mint
import com.eldevan.starsprout.ui.theme.Purple
import com.eldevan.starsprout.ui.theme.Sky
import com.eldevan.starsprout.ui.theme.SoftInk
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.softInk
import kotlin.random.Random
import kotlinx.coroutines.delay

// Fifteen-second reaction game: catch the moving star to score hits; the result goes to onComplete.
@Composable
fun ReactionGame(onComplete: (Int, Int) -> Unit) {
    var running by remember { mutableStateOf(false) }
    var finished by remember { mutableStateOf(false) }
    var seconds by remember { mutableIntStateOf(15) }
    var hits by remember { mutableIntStateOf(0) }
    // x and y are fractions of the free space in the play area, so 0.5 puts the target in the
    // middle.
    var x by remember { mutableFloatStateOf(0.5f) }
    var y by remember { mutableFloatStateOf(0.5f) }
    var emoji by remember { mutableStateOf("⭐️") }
    // While running, the target eases from 0.8 up to full size.
    val scale by animateFloatAsState(if (running) 1f else .8f, label = "target")

    // Ends the round only once; catching all 12 stars adds the remaining seconds as a bonus.
    fun finish() {
        // The guard keeps onComplete to one call, even though both the timer and the twelfth tap can
        // end the round.
        if (finished || !running) return
        finished = true
        // Each hit is worth 8 points. For example, 12 hits with 5 seconds left gives 96 + 5 = 101,
        // which the cap turns into 100. 10 hits gives 80 with no bonus.
        val score = (hits * 8 + (if (hits >= 12) seconds else 0)).coerceAtMost(100)

        // The second value is a rating: 12 or more hits gives 3, 8 to 11 gives 2, and anything
        // fewer gives 1.
        onComplete(score, if (hits >= 12) 3 else if (hits >= 8) 2 else 1)
    }

    // The flags are checked again after each delay, because a tap may end the round during the
    // wait; that stops the clock from ticking past a finished round. When seconds reaches 0 the
    // loop exits and the timer calls finish().
    LaunchedEffect(running) { while (running && seconds > 0 && !finished) { delay(1000); if (running && !finished) seconds -= 1 }; if (running && seconds <= 0) finish() }
    Column(Modifier.fillMaxSize().widthIn(max = 950.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The first two cards are read from state and redraw on every tick and hit. The target
            // count of 12 is fixed text that matches the threshold in finish().
            ActionMetric("$seconds", "秒", Coral, Modifier.weight(1f))
            ActionMetric("$hits", "抓到", Mint, Modifier.weight(1f))
            ActionMetric("12", "目标", Purple, Modifier.weight(1f))
        }
        BoxWithConstraints(Modifier.fillMaxSize().background(Brush.linearGradient(listOf(Sky.copy(.16f), Mint.copy(.13f))), RoundedCornerShape(30.dp)), contentAlignment = Alignment.Center) {
            if (running && !finished) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .offset {
                            // Taking 90dp off the area keeps the 82dp target inside the box. With
                            // a width of 400dp and x = 0.5, the left edge sits at 155dp.
                            IntOffset(
                                ((maxWidth - 90.dp) * x).roundToPx(),
                                ((maxHeight - 90.dp) * y).roundToPx()
                            )
                        }
                        .size(82.dp)
                        .scale(scale)
                        .background(Color.White.copy(alpha = 0.94f), CircleShape)
                        .clickable {
                            // The hit is counted before the check below, so the twelfth tap itself
                            // ends the round.
                            hits += 1
                            // nextFloat returns a value in [0, 1), which keeps the new position
                            // inside the area that the offset allows.
                            x = Random.nextFloat()
                            y = Random.nextFloat()
                            emoji = listOf("⭐️", "🌟", "✨", "💫").random()

                            if (hits >= 12) {
                                finish()
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(emoji, fontSize = 54.sp)
                }
            }
            // The start handler resets hits, seconds, position and finished in the same click as
            // it sets running. Changing running restarts the LaunchedEffect.
            if (!running) GameCover("🐇", "接星星兔", "用超级反应接住移动中的星星。", "开始接星星兔！") { running = true; hits = 0; seconds = 15; finished = false; x = .5f; y = .5f }
        }
    }
}

// Metric card: a value with a label beside it.
@Composable
private fun ActionMetric(value: String, label: String, color: Color, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so a weight from the parent Row is applied before the
    // background and padding.
    Row(
        modifier
            .background(Color.White.copy(alpha = 0.92f), RoundedCornerShape(18.dp))
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Bottom
    ) {
        // The large value and the small label share bottom alignment, so they line up along their
        // lower edges.
        Text(value, color = color, fontSize = 27.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(4.dp))
        Text(label, color = SoftInk, fontSize = 12.sp)
    }
}

// Start card: a big emoji, the title, a short description and the start button.
@Composable
private fun GameCover(emoji: String, title: String, desc: String, button: String, onStart: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(13.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(emoji, fontSize = 70.sp)

        Text(title, color = ink, fontSize = 24.sp, fontWeight = FontWeight.Bold)

        Text(desc, color = softInk)

        // onStart is passed straight to the button; the cover keeps no state of its own.
        Button(onClick = onStart) {
            Text(button)
        }
    }
}
