/*
 * Runs a six-round listening game in which each round shows and speaks an English command with its
 * Chinese gloss, and the child taps one of four direction buttons. Every tap goes through
 * `choose`, which compares it with the command's answer, speaks praise or a retry prompt and
 * updates the shared round state. A correct tap sets `locked`, which starts an effect that pauses,
 * then either moves to the next round or reports the result through `onComplete`. Only rounds
 * finished without a wrong tap count toward the first-try score. Each change of `round` starts
 * another effect that speaks the new command.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.eldevan.starsprout.ui.theme.Mango
import com.eldevan.starsprout.ui.theme.Mint
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay
import java.util.Locale

// Simon Says game screen: sets up the round state, runs the speaking and
// round-advance effects, and lays out the four direction buttons, the command
// text and the feedback line.
@Composable
fun SimonDirectionsGame(onComplete: (Int, Int) -> Unit) {
    // The list is built once and kept across recompositions. Its order sets the round order, and
    // LEFT and RIGHT each appear twice with different wording.
    val commands = remember {
        listOf(
            SimonCommand("Simon says, point left", "指向左边", SimonDirection.LEFT),
            SimonCommand("Simon says, point right", "指向右边", SimonDirection.RIGHT),
            SimonCommand("Simon says, hands up", "举起双手", SimonDirection.UP),
            SimonCommand("Simon says, touch the floor", "摸摸地板", SimonDirection.DOWN),
            SimonCommand("Simon says, touch your left ear", "摸左耳", SimonDirection.LEFT),
            SimonCommand("Simon says, raise your right hand", "举右手", SimonDirection.RIGHT),
        )
    }
    var round by remember { mutableIntStateOf(0) }
    var correct by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    // `roundHadMistake` is set by any wrong tap and cleared on each advance, so `firstTryCorrect`
    // grows only for rounds with no miss.
    var roundHadMistake by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("认真听 Simon 的口令") }
    // `locked` is true from a correct tap until the advance effect clears it. While it is true,
    // taps are ignored and every button is disabled.
    var locked by remember { mutableStateOf(false) }
    var active by remember { mutableStateOf<SimonDirection?>(null) }
    // `wrongAttempt` only ever grows, so each miss hands `answerShake` a new value.
    var wrongAttempt by remember { mutableIntStateOf(0) }
    // `coerceAtMost` keeps the index inside the list. With six commands, a `round` of 7 would
    // still read index 5.
    val command = commands[round.coerceAtMost(commands.lastIndex)]
    val speaker = rememberGameSpeaker()
    fun speak() {
        speaker.speak(command.english)
    }

    // This runs on first composition and after every advance, speaking 180 ms later. A newer round
    // cancels a wait that is still pending.
    LaunchedEffect(round) {
        delay(180)
        speak()
    }

    // After a correct answer the round is locked; move on after a short pause.
    LaunchedEffect(locked) {
        // The effect also runs when an advance resets `locked` to false, and this return makes
        // that run do nothing.
        if (!locked) return@LaunchedEffect
        delay(650)
        // With six commands `lastIndex` is 5, so the sixth correct tap ends the game. `round` is
        // not incremented there and `locked` stays true, so the buttons remain disabled after
        // `onComplete`.
        if (round == commands.lastIndex) {
            val scored = resultFromFirstTries(firstTryCorrect, commands.size)
            onComplete(scored.score, scored.stars)
        } else {
            round++
            active = null
            roundHadMistake = false
            locked = false
            feedback = "认真听 Simon 的口令"
        }
    }

    // Keyed on `command`, the lambda is rebuilt each round. State reads and writes inside it go
    // through the delegated properties, so they see current values.
    val choose: (SimonDirection) -> Unit = remember(command, speaker) {
        pick@{ direction ->
            if (locked) return@pick
            active = direction
            if (direction == command.answer) {
                speaker.speak("做对了", Locale.SIMPLIFIED_CHINESE)
                correct++
                if (!roundHadMistake) firstTryCorrect++
                feedback = "太棒了！${command.chinese}"
                locked = true
            } else {
                speaker.speak("再试试", Locale.SIMPLIFIED_CHINESE)
                // A wrong tap followed by a right one in the same round still advances, but that
                // round adds nothing to `firstTryCorrect`.
                roundHadMistake = true
                wrongAttempt++
                feedback = "再认真听一次"
                // This clears the value set at the top of the callback, so only a correct pick
                // leaves a button highlighted.
                active = null
            }
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .widthIn(max = 850.dp)
            .answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text("Simon Says", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // Progress is shown 1-based, from 1/6 through 6/6.
            Text("${round + 1}/${commands.size}", color = softInk, fontWeight = FontWeight.Bold)
        }
        Row(Modifier.fillMaxWidth().kidCard(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Mascot(92)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                Text(command.english, color = ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(command.chinese, color = softInk, fontWeight = FontWeight.Bold)
                // Replays the current command in English only.
                TextButton(onClick = ::speak) { Text("🔊") }
            }
        }
        // Together with the matching spacer at the bottom, the equal weights split the leftover
        // height above and below the direction pad.
        Spacer(Modifier.weight(0.3f))
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SimonButton(
                SimonDirection.UP,
                active == SimonDirection.UP,
                !locked,
            ) { choose(SimonDirection.UP) }
            // LEFT and RIGHT sit in one row between UP and DOWN, forming a cross.
            Row(
                horizontalArrangement = Arrangement.spacedBy(62.dp),
                verticalAlignment = Alignment.Top,
            ) {
                SimonButton(
                    SimonDirection.LEFT,
                    active == SimonDirection.LEFT,
                    !locked,
                ) { choose(SimonDirection.LEFT) }
                SimonButton(
                    SimonDirection.RIGHT,
                    active == SimonDirection.RIGHT,
                    !locked,
                ) { choose(SimonDirection.RIGHT) }
            }
            SimonButton(
                SimonDirection.DOWN,
                active == SimonDirection.DOWN,
                !locked,
            ) { choose(SimonDirection.DOWN) }
        }
        // `good` is true only for the success text. Both retry texts contain neither marker.
        Feedback(feedback, good = feedback.contains("做对") || feedback.contains("太棒"))
        Spacer(Modifier.weight(0.3f))
    }
}

@Composable
private fun SimonButton(
    direction: SimonDirection,
    active: Boolean,
    enabled: Boolean,
    action: () -> Unit
) {
    // The tile is Mango while it is the active pick and Mint otherwise. `enabled` turns off
    // `clickable` while the round is locked.
    Column(
        modifier = Modifier
            .size(82.dp, 66.dp)
            .background(if (active) Mango else Mint, RoundedCornerShape(20.dp))
            .clickable(enabled = enabled, onClick = action),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            direction.arrow,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            fontSize = 28.sp
        )
        Text(
            direction.chinese,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            fontSize = 12.sp
        )
    }
}
