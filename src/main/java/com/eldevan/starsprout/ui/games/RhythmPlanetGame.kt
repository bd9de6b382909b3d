/*
 * Runs a memory-rhythm mini-game in Compose: each round plays one pattern of pad indices as lit
 * pads with tones, then lets the player repeat it by tapping the same pads in order. Three
 * coroutine effects share the state. Playback restarts whenever round or playbackKey changes. A
 * feedback watcher either advances the round or schedules a replay 650 ms later, depending on the
 * message text. A short flash clears tap highlights. Rounds solved with no wrong tap and no replay
 * add to firstTryCorrect, which becomes the score and stars after the last round.
 */
package com.eldevan.starsprout.ui.games

import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

// The patterns a session draws from (internal so tests can look up the pattern on screen).
internal val rhythmPlanetPatterns = listOf(
    RhythmPlanetPattern("启航节拍", listOf(0, 1, 0)),
    RhythmPlanetPattern("月光跳跳", listOf(2, 2, 1)),
    RhythmPlanetPattern("流星舞步", listOf(0, 3, 1, 3)),
    RhythmPlanetPattern("银河回声", listOf(1, 2, 1, 0)),
    RhythmPlanetPattern("火箭加速", listOf(3, 0, 2, 2, 1)),
    RhythmPlanetPattern("星云派对", listOf(0, 2, 3, 1, 3))
)

/**
 * Reports the score and star count through onComplete when the last round in the session is
 * solved.
 */
@Composable
fun RhythmPlanetGame(onComplete: (Int, Int) -> Unit) {
    val patterns = remember { rhythmPlanetPatterns }
    // Pad order fixes the index used by the patterns and by the grid; the last argument is the
    // ToneGenerator tone type played for that pad.
    val pads = remember {
        listOf(
            RhythmPlanetPad("🪐", "紫星", purple, 1),
            RhythmPlanetPad("🌟", "金星", mango, 3),
            RhythmPlanetPad("🌍", "蓝星", sky, 5),
            RhythmPlanetPad("🌱", "绿星", mint, 8)
        )
    }
    // Each entry is an index into patterns; round walks this list, so its size is the number of
    // rounds.
    val session = remember { LevelRotation.indices("rhythm-tap", patterns.size, 5) }
    // Volume 42 on the 0–100 scale; the generator is released on dispose so the native tone
    // resource is not held after leaving the game.
    val tone = remember { ToneGenerator(AudioManager.STREAM_MUSIC, 42) }
    DisposableEffect(Unit) { onDispose { tone.release() } }
    var round by remember { mutableIntStateOf(0) }
    var input by remember { mutableStateOf(listOf<Int>()) }
    var highlighted by remember { mutableStateOf<Int?>(null) }
    // Taps are enabled only while this is true; it is false during playback and after a completed
    // answer.
    var accepting by remember { mutableStateOf(false) }
    // Set by a wrong tap or a replay request, so the round no longer counts as first try; it is
    // reset only when the round advances.
    var roundHadMistake by remember { mutableStateOf(false) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("准备好，听听星球的节奏") }
    // Bumping this restarts the playback effect without changing round.
    var playbackKey by remember { mutableIntStateOf(0) }

    // coerceAtMost keeps the lookup in range even if round passes the last index.
    val current = patterns[session[round.coerceAtMost(session.lastIndex)]]
    // Plays the pattern again whenever the round changes or a replay is requested.
    LaunchedEffect(round, playbackKey) {
        accepting = false
        // Each playback discards partial input, so the player restarts from the first beat.
        input = emptyList()
        feedback = "听节奏……"
        delay(350)
        // Each beat stays lit for 340 ms and is followed by a 130 ms pause, so a three-beat
        // pattern takes 350 + 3 × 470 = 1760 ms before taps open.
        current.sequence.forEach { padIndex ->
            highlighted = padIndex
            tone.startTone(pads[padIndex].tone, 230)
            delay(340)
            highlighted = null
            delay(130)
        }
        // Reached only if the loop finishes; a change to round or playbackKey mid-playback cancels
        // this coroutine first.
        accepting = true
        feedback = "轮到你啦！"
    }
    // Keyed on the message text, so the branch runs each time the text changes to a new value.
    LaunchedEffect(feedback) {
        if (feedback == "节奏全对啦！") {
            delay(650)
            if (round == session.lastIndex) {
                val result = resultFromFirstTries(firstTryCorrect, session.size)
                onComplete(result.score, result.stars)
            } else {
                // Changing round restarts the playback effect with the next pattern.
                round += 1
                input = emptyList()
                roundHadMistake = false
            }
        } else if (feedback.startsWith("差一点")) {
            delay(650)
            playbackKey += 1
        }
    }
    // Briefly flashes a tapped pad while the player is answering.
    LaunchedEffect(highlighted, accepting) {
        // During playback accepting is false, so this effect leaves the playback loop's highlights
        // alone.
        if (highlighted != null && accepting) {
            delay(170)
            highlighted = null
        }
    }

    Column(
        Modifier.widthIn(max = 760.dp).fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text("节奏星球", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(current.name, color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("第 ${round + 1} / ${session.size} 关", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
            // One dot per beat; dots before input.size turn mint.
            current.sequence.indices.forEach { i ->
                Box(
                    Modifier.size(13.dp)
                        .background(if (i < input.size) mint else sky.copy(alpha = .18f), CircleShape)
                )
            }
        }
        Spacer(Modifier.weight(.2f))
        Text(
            if (accepting) "轮到你：按同样顺序点星球" else "仔细听，也要看亮起的星球",
            color = ink,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // chunked(2) lays the four pads out as a 2 × 2 grid, and row * 2 + col recovers each
            // pad's position in pads.
            pads.chunked(2).forEachIndexed { row, chunk ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    chunk.forEachIndexed { col, pad ->
                        val index = row * 2 + col
                        Column(
                            Modifier.weight(1f).height(120.dp).scale(if (highlighted == index) 1.07f else 1f)
                                .background(pad.color, RoundedCornerShape(27.dp))
                                .border(if (highlighted == index) 6.dp else 0.dp, Color.White, RoundedCornerShape(27.dp))
                                .clickable(enabled = accepting) {
                                    // Compares the tap with the beat expected at position
                                    // input.size; getOrNull yields null once input is full, which
                                    // never equals an index. For sequence 0, 3, 1, 3 with input
                                    // [0], only index 3 passes.
                                    if (current.sequence.getOrNull(input.size) != index) {
                                        roundHadMistake = true
                                        feedback = "差一点，再听一遍"
                                        return@clickable
                                    }
                                    highlighted = index
                                    tone.startTone(pads[index].tone, 130)
                                    val nextInput = input + index
                                    input = nextInput
                                    // Completing the sequence closes input and sets the success
                                    // text, which the feedback effect picks up to move on.
                                    if (nextInput.size == current.sequence.size) {
                                        accepting = false
                                        if (!roundHadMistake) firstTryCorrect += 1
                                        feedback = "节奏全对啦！"
                                    } else feedback = "继续 ${nextInput.size} / ${current.sequence.size}"
                                },
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            Text(pad.emoji, fontSize = 49.sp)
                            Text(pad.name, color = Color.White, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
        // Asking for a replay also forfeits first-try credit for the round.
        TextButton(onClick = { roundHadMistake = true; playbackKey += 1 }, enabled = accepting) {
            Text("再听一遍")
        }
        // The third argument is true for the ready, your-turn and success messages, and false for
        // the listening, progress and near-miss texts.
        Feedback(feedback, Modifier, feedback.contains("准备") || feedback.contains("轮到") || feedback.contains("对啦"))
        Spacer(Modifier.weight(.2f))
    }
}
