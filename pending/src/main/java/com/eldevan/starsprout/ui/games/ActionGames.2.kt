package com.eldevan.starsprout.ui.games

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.softInk
import kotlin.random.Random

@Composable
fun NumberRocketGame(onExit: () -> Unit, level: Int, onComplete: (Int, Int) -> Unit) {
    BackHandler {
        onExit()
    }

    var current by remember {
        mutableIntStateOf(1)
    }

    // Level 1 or lower gives 8 targets, level 2 gives 10, and anything higher gives 12.
    val max = if (level <= 1) 8 else if (level == 2) 10 else 12

    var finished by remember {
        mutableStateOf(false)
    }

    // The finished flag keeps onComplete to one call. Only a tap on max pushes current past it,
    // and the effect runs again when finished flips.
    LaunchedEffect(current, finished) {
        if (!finished && current > max) {
            finished = true

            val stars = if (level <= 1) 2 else if (level == 2) 3 else 4

            // Level 1 reports 84, level 2 reports 90, and level 3 or higher reports 96.
            onComplete(78 + level * 6, stars)
        }
    }

    GameScaffold(
        title = "數字火箭",
        subtitle = "依序點擊 1 到 $max，練習專注與順序。",
        score = ((current - 1) * 8).coerceAtMost(100),
        timeLeft = null,
        level = level,
        onExit = onExit
    ) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            LinearProgressIndicator(
                progress = { ((current - 1).toFloat() / max.toFloat()).coerceIn(0f, 1f) },
                Modifier.fillMaxWidth()
            )

            Text(if (finished) "發射完成！太會順序了。" else "下一顆：$current", color = ink, fontSize = 28.sp, fontWeight = FontWeight.Bold)

            LazyVerticalGrid(
                columns = GridCells.Adaptive(70.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Sixteen buttons are always shown. Numbers above max never match current, so they
                // only distract. After the round, current is max + 1, so every tap is ignored.
                items((1..16).toList()) { number ->
                    Button(
                        onClick = {
                            if (number <= max && number == current) {
                                current += 1
                            }
                        },
                        modifier = Modifier.size(70.dp),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Text(number.toString(), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

@Composable
fun ReactionGame(onExit: () -> Unit, level: Int, onComplete: (Int, Int) -> Unit) {
    BackHandler {
        onExit()
    }

    var hits by remember {
        mutableIntStateOf(0)
    }

    var seconds by remember {
        mutableIntStateOf(15)
    }

    var running by remember {
        mutableStateOf(true)
    }

    var finished by remember {
        mutableStateOf(false)
    }

    val x = remember {
        mutableFloatStateOf(0.2f)
    }

    val y = remember {
        mutableFloatStateOf(0.2f)
    }

    val scale = animateFloatAsState(
        targetValue = if (running) 1f else 0.6f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioHighBouncy),
        label = "star"
    )

    var emoji by remember {
        mutableStateOf("⭐️")
    }

    // Ends the round only once; catching all 12 stars adds the remaining seconds as a bonus.
    fun finish() {
        if (finished) return

        finished = true
        running = false

        // Twelve hits give 96, plus the seconds left. With 4 or more seconds left, the cap holds
        // the score at 100.
        val score = (hits * 8 + (if (hits >= 12) seconds else 0)).coerceAtMost(100)

        onComplete(score, if (hits >= 12) 3 else if (hits >= 8) 2 else 1)
    }

    // When finish() sets running to false, this effect restarts. The loop is skipped and the check
    // below fails, so finish() is not called a second time.
    LaunchedEffect(running) {
        while (running && seconds > 0) {
            kotlinx.coroutines.delay(1000)
            seconds -= 1
        }

        // The timer ran out while the round was still live, so the round ends here.
        if (running) {
            finish()
        }
    }

    GameScaffold(
        title = "星星跳跳抓",
        subtitle = "15 秒抓到 12 顆星星。",
        score = (hits * 8).coerceAtMost(100),
        timeLeft = seconds,
        level = level,
        onExit = onExit
    ) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            if (running) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .offset {
                            // The offset stays inside the box because x and y lie in 0 to 1 and 90
                            // dp is taken off each side, which leaves room for the 82 dp star.
                            IntOffset(
                                ((maxWidth - 90.dp) * x.floatValue).roundToPx(),
                                ((maxHeight - 90.dp) * y.floatValue).roundToPx()
                            )
                        }
                        .size(82.dp)
                        .scale(scale.value)
                        .background(Color.White.copy(alpha = 0.94f), CircleShape)
                        .clickable {
                            hits += 1
                            x.floatValue = Random.nextFloat()
                            y.floatValue = Random.nextFloat()
                            emoji = listOf("⭐️", "🌟", "✨", "💫").random()

                            // Reaching 12 hits ends the round early, so the remaining seconds
                            // count as the bonus.
                            if (hits >= 12) {
                                finish()
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(emoji, fontSize = 54.sp)
                }
            } else if (!finished) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(13.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("🎯", fontSize = 70.sp)

                    Text("15 秒抓到 12 颗跳跳星", color = ink, fontSize = 24.sp, fontWeight = FontWeight.Bold)

                    Text("星星会到处跳，眼睛看准再点", color = softInk)

                    Button(
                        onClick = {
                            hits = 0
                            seconds = 15
                            finished = false
                            running = true
                        }
                    ) {
                        Text("開始")
                    }
                }
            }
        }
    }
}
