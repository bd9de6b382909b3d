package com.eldevan.starsprout.ui.games

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.Coral
import com.eldevan.starsprout.ui.theme.Mint
import com.eldevan.starsprout.ui.theme.Purple
import com.eldevan.starsprout.ui.theme.Sky
import kotlinx.coroutines.delay

// Fifteen-second reaction game: catch the moving star to score hits; the result goes to onComplete.
@Composable
fun ReactionGame(onComplete: (Int, Int) -> Unit) {
    var running by remember { mutableStateOf(false) }
    var finished by remember { mutableStateOf(false) }
    var seconds by remember { mutableIntStateOf(15) }
    var hits by remember { mutableIntStateOf(0) }
    var x by remember { mutableFloatStateOf(0.5f) }
    var y by remember { mutableFloatStateOf(0.5f) }
    var emoji by remember { mutableStateOf("⭐️") }
    val scale by animateFloatAsState(if (running) 1f else .8f, label = "target")

    // Ends the round only once and reports the hits and the seconds used.
    fun finish() {
        // The guard keeps onComplete to one call, even though both the timer and the hit loops can
        // end the round.
        if (finished || !running) return
        finished = true
        // Seconds used: reaching 12 hits with 9 seconds left reports 6.
        onComplete(hits, 15 - seconds)
    }

    // The checks after the delay stop a tick from landing after the round ended mid-second; finish
    // runs here only while running, so the timer and a twelfth hit cannot both report.
    LaunchedEffect(running) { while (running && seconds > 0 && !finished) { delay(1000); if (running && !finished) seconds -= 1 }; if (running && seconds <= 0) finish() }
    Column(Modifier.fillMaxSize().widthIn(max = 950.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            ActionMetric("$seconds", "秒", Coral, Modifier.weight(1f))
            ActionMetric("$hits", "抓到", Mint, Modifier.weight(1f))
            ActionMetric("12", "目标", Purple, Modifier.weight(1f))
        }
        BoxWithConstraints(Modifier.fillMaxSize().background(Brush.linearGradient(listOf(Sky.copy(.16f), Mint.copy(.13f))), RoundedCornerShape(30.dp)), contentAlignment = Alignment.Center) {
            // Hits are capped at 12: 0–3 hits give 1 star and 12 give 4; xp runs from 25 up to
            // 121.
            if (finished) GameResultPanel(
                emoji = "🏁",
                hits = hits,
                summary = "15 秒瞬间反应已完成",
                stars = hits.coerceIn(0, 12) / 4 + 1,
                xp = 25 + hits.coerceIn(0, 12) * 8,
                modifier = Modifier.align(Alignment.Center).widthIn(max = 560.dp).padding(22.dp),
            )
            if (running && !finished) {
                val target = rememberGameElevenElementTarget()
                // Subtracting the glyph size keeps the star inside the box as x or y nears 1.
                Text(emoji, modifier = Modifier.graphicsLayer { scaleX = scale; scaleY = scale; translationX = x * (maxWidth - 64.dp).toPx(); translationY = y * (maxHeight - 64.dp).toPx() }, fontSize = 54.sp)
                repeat(4) {
                    key(it) {
                        val phase = it / 4f
                        // Per-frame step by index: 0.16, 0.21, 0.26, 0.31.
                        val velocity = remember(it) { 0.16f + it * 0.05f }
                        LaunchedEffect(it, running, finished) {
                            while (running && !finished) {
                                withFrameNanos {
                                    val touchedX = x
                                    // x wraps inside [0, 1); from 0.9 with velocity 0.16 it
                                    // becomes 0.06, and that wrap also moves y down a row.
                                    x = ((x + velocity) % 1f)
                                    if (touchedX + velocity >= 1f) y = (y + .18f + it * .03f) % 1f
                                    // The hit test uses dp values with a radius of 32. A hit swaps
                                    // the emoji and moves the star's row.
                                    if (target.hasElement && target.isHit(0f, x * (maxWidth.value), y * (maxHeight.value), 32f)) { hits += 1; emoji = gameElevenRandomEmoji(); y = (it * .21f + (x * 2f).rem(4f)) % 1f; if (hits >= 12) finish() }
                                }
                            }
                        }
                        // The phase spreads the four sparkles a quarter of the width apart.
                        Text("✦", modifier = Modifier.gameElevenElement(target).graphicsLayer { translationX = ((phase + x + .12f).rem(1f)) * (maxWidth - 28.dp).toPx(); translationY = ((phase * .35f + y * .8f).rem(1f)) * (maxHeight - 28.dp).toPx() }, fontSize = 25.sp)
                    }
                }
            }
            // Starting resets every counter, so a replay begins at 15 seconds and zero hits.
            if (!running) GameCover("🐇", "接星星兔", "用超级反应接住移动中的星星。", "开始接星星兔！") { running = true; hits = 0; seconds = 15; finished = false; x = .5f; y = .5f }
        }
    }
}
