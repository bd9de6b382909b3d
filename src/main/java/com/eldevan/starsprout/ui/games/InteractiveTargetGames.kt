/*
 * Runs a bubble-shooting quiz: a session of round indices is taken from LevelRotation.indices for
 * this gameId, and each chosen round's prompt is shown, read aloud and offered as tappable targets
 * in rows of three. Tapping a target calls fire(), which waits through a short launch animation
 * and then either pops the target and locks the round, or records a miss. The LaunchedEffect keyed
 * on locked then moves to the next round, or on the last round reports score and stars through
 * onComplete. All progress lives in remembered Compose state, and taps are ignored while a shot is
 * in flight or the round is locked.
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.cream
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun BubbleBlasterGame(
    gameId: String,
    title: String,
    subtitle: String,
    launcher: String,
    rounds: List<BlasterRound>,
    onComplete: (Int, Int) -> Unit
) {
    // The session is keyed only on gameId, so it is not recomputed if rounds changes while gameId
    // stays the same; it holds indices into rounds, not the rounds themselves.
    val session = remember(gameId) {
        LevelRotation.indices(
            gameId,
            rounds.size,
            minOf(5, rounds.size),
        )
    }
    // Position within session, not within rounds.
    var roundIndex by remember { mutableIntStateOf(0) }
    // Counts rounds hit with no earlier miss in that round; it is passed with session.size to
    // resultFromFirstTries at the end.
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    // Popped and disabled targets are matched by their text, so two targets with the same label
    // would both show the burst.
    var popped by remember { mutableStateOf<String?>(null) }
    var missed by remember { mutableStateOf<String?>(null) }
    // True only during the 220 ms shot delay in fire(); it blocks new taps and moves the launcher
    // upward.
    var firing by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    // Only ever increases and is passed to answerShake on the outer column.
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("瞄准目标，发射星光箭！") }
    // Maps the session slot to a round, for example session [4, 1, 3] with roundIndex 2 gives
    // rounds[3]; coerceAtMost keeps the slot from passing the last session entry.
    val current = rounds[session[roundIndex.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()
    val scope = rememberCoroutineScope()

    // Restarts whenever roundIndex changes, so each new round's prompt is read after a 180 ms
    // pause.
    LaunchedEffect(roundIndex) { delay(180); speaker.readQuestion(current.prompt) }
    // Once a target is popped, move on to the next round or finish the session.
    LaunchedEffect(locked) {
        if (locked) {
            // Leaves time for the burst to show before the board changes.
            delay(720)
            if (roundIndex == session.lastIndex) {
                // On the last round locked stays true, so the board remains disabled after
                // onComplete is called.
                val result = resultFromFirstTries(firstTryCorrect, session.size)
                onComplete(result.score, result.stars)
            } else {
                // Changing roundIndex also triggers the prompt-reading effect; setting locked to
                // false restarts this effect, but the if check makes that run do nothing.
                roundIndex += 1
                roundHadMistake = false
                popped = null
                locked = false
                feedback = "瞄准目标，发射星光箭！"
            }
        }
    }

    fun fire(target: String) {
        // Prevents a second shot while one is in flight or after the round is already won.
        if (locked || firing) return
        firing = true; missed = null
        scope.launch {
            delay(220)
            firing = false
            val isCorrect = target == current.answer
            if (isCorrect) {
                // A miss followed by a hit earns no first-try credit, because roundHadMistake
                // stays true until the next round starts.
                if (!roundHadMistake) firstTryCorrect++
                popped = target
                locked = true
                feedback = "砰！射中了，泡泡爆开啦！"
                speaker.wonderful()
            }
            else {
                roundHadMistake = true
                wrongAttempt++
                missed = target
                feedback = "没有爆开，再观察一下目标。"
                speaker.oops()
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 720.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(13.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(title, color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                // At most five progress dots are drawn: mint for finished rounds, a larger mango
                // dot for the current one, and faded sky for the rest.
                repeat(minOf(session.size, 5)) { index ->
                    Box(Modifier.size(if (index == roundIndex) 14.dp else 9.dp).background(
                        when {
                            index < roundIndex -> mint
                            index == roundIndex -> mango
                            else -> sky.copy(alpha = 0.26f)
                        },
                        CircleShape
                    ))
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(current.prompt, modifier = Modifier.weight(1f), color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,)
            QuestionReader(current.prompt, speaker)
        }
        Box(
            modifier = Modifier.fillMaxWidth().heightIn(min = 310.dp)
                .background(Brush.linearGradient(listOf(sky.copy(alpha = .32f), cream.copy(alpha = .8f), mint.copy(alpha = .28f))), RoundedCornerShape(34.dp)),
            contentAlignment = Alignment.BottomCenter
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 27.dp, vertical = 19.dp)
                    .padding(bottom = 55.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Targets are laid out three per row, so five targets give a row of 3 and a row of
                // 2; weight(1f) makes the boxes in the shorter row wider.
                current.targets.chunked(3).forEachIndexed { row, chunk ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        chunk.forEachIndexed { col, t ->
                            val colors = listOf(sky, mango, mint, purple, coral)
                            // The color comes from the target's overall position, for example row
                            // 1, col 1 gives 4 (coral) and row 1, col 2 gives 5 % 5 = 0 (sky).
                            val color = colors[(row * 3 + col) % colors.size].copy(alpha = .82f)
                            Box(
                                Modifier.weight(1f).height(86.dp).background(color, CircleShape)
                                    .clickable(enabled = !locked && !firing && popped != t) { fire(t) },
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = if (popped == t) "💥" else t,
                                    fontSize = if (popped == t) 46.sp else 52.sp
                                )
                            }
                        }
                    }
                }
            }
            // While firing, the launcher is replaced by a sparkle arrow and moved 92 dp up toward
            // the targets.
            Text(
                text = if (firing) "✨➶" else launcher,
                modifier = Modifier.offset(y = if (firing) (-92).dp else (-6).dp),
                fontSize = if (firing) 48.sp else 59.sp
            )
        }
        // Only the success message contains these characters, so the other messages are shown as
        // not good.
        Feedback(
            feedback,
            good = feedback.contains("砰") || feedback.contains("射中")
        )
    }
}
