package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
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
import com.eldevan.starsprout.ui.theme.Mango
import com.eldevan.starsprout.ui.theme.Mint

@Composable
fun SimonDirectionsGame(
    accent: Color,
    speaker: GameSpeaker,
    sound: SoundBank,
    theme: GameTheme,
    answerDelayMs: Int,
    hapticsEnabled: Boolean,
    onExit: () -> Unit
) {
    // Keyed on theme.id, so the command labels are rebuilt when the theme changes but kept across
    // rounds.
    val allCommands = remember(theme.id) {
        listOf(
            SimonCommand(SimonDirection.UP, theme.strings.gameUp, "up") { theme.strings.gameLookUp },
            SimonCommand(SimonDirection.DOWN, theme.strings.gameDown, "down") { theme.strings.gameLookDown },
            SimonCommand(SimonDirection.LEFT, theme.strings.gameLeft, "left") { theme.strings.gameLookLeft },
            SimonCommand(SimonDirection.RIGHT, theme.strings.gameRight, "right") { theme.strings.gameLookRight }
        )
    }
    var round by remember { mutableIntStateOf(0) }
    var correct by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("听清楚方向口令，完成动作。") }
    var locked by remember { mutableStateOf(false) }
    var active by remember { mutableStateOf<SimonDirection?>(null) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    val command = remember(round, theme.id) {
        // When stageGoal reports at most 2, only UP and DOWN alternate by round parity (round 5
        // gives 5 % 2 = 1, DOWN). Otherwise all four cycle (round 6 gives 6 % 4 = 2, LEFT).
        if (stageGoal(round, 10, ActionGameProgressSpec.round.size) <= 2) {
            allCommands.take(2)[round % 2]
        } else {
            allCommands[round % allCommands.size]
        }
    }

    fun speak() {
        // Reads the English word, while the screen shows childText.
        speaker.readQuestion(command.english)
    }
    // Runs on each new round or theme change: it clears the highlight, unlocks the keys, resets
    // wrongAttempt and speaks the new command. roundHadMistake is not touched here.
    LaunchedEffect(round, theme.id) {
        active = null
        locked = false
        wrongAttempt = 0
        speak()
    }

    // Checks the pressed direction against the current command
    val choose: (SimonDirection) -> Unit = { direction ->
        active = direction
        if (direction == command.answer) {
            // By now the pressed key is highlighted and is the focus target, whether the answer is
            // right or wrong.
            correct += 1
            if (!roundHadMistake) firstTryCorrect += 1
            feedback = "做对啦，太棒了！"
            // Disables all four keys after a right answer, until the next round's effect clears
            // it.
            locked = true
            speaker.wonderful()
        } else {
            // Once this is true, later correct presses no longer raise firstTryCorrect.
            roundHadMistake = true
            // Names the direction actually pressed, so the child hears what they chose.
            feedback = "这是" + direction.chinese + "，再听听口令"
            wrongAttempt += 1
            speaker.oops()
        }
    }

    // blocksInput also counts wrong attempts, while the keys themselves are only disabled by
    // locked, so a wrong press still leaves them tappable.
    GameScaffold(
        title = theme.strings.gameSimonFull,
        accent = accent,
        question = theme.strings.gameSimon,
        theme = theme,
        progress = ActionProgress(
            title = theme.strings.gameSimonCommandTitle,
            round = round,
            correct = correct,
            feedback = feedback,
            locked = locked
        ),
        focusTarget = active?.arrow,
        speaker = speaker,
        onExit = onExit,
        blocksInput = { locked || wrongAttempt > 0 },
        onReplay = ::speak
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(command.childText, color = Ink, fontWeight = FontWeight.Black, fontSize = 22.sp)
            // Simon's four direction keys, in a cross/diamond layout:
            //     UP
            //   LEFT RIGHT
            //     DOWN
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    SimonButton(
                        direction = SimonDirection.UP,
                        active = active == SimonDirection.UP,
                        enabled = !locked,
                        action = { choose(SimonDirection.UP) }
                    )
                }
                // The 34 dp gap keeps LEFT and RIGHT apart so UP and DOWN line up centred between
                // them.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(34.dp, Alignment.CenterHorizontally)
                ) {
                    SimonButton(
                        direction = SimonDirection.LEFT,
                        active = active == SimonDirection.LEFT,
                        enabled = !locked,
                        action = { choose(SimonDirection.LEFT) }
                    )
                    SimonButton(
                        direction = SimonDirection.RIGHT,
                        active = active == SimonDirection.RIGHT,
                        enabled = !locked,
                        action = { choose(SimonDirection.RIGHT) }
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    SimonButton(
                        direction = SimonDirection.DOWN,
                        active = active == SimonDirection.DOWN,
                        enabled = !locked,
                        action = { choose(SimonDirection.DOWN) }
                    )
                }
            }
        }
    }
}

@Composable
private fun SimonButton(
    direction: SimonDirection,
    active: Boolean,
    enabled: Boolean,
    action: () -> Unit
) {
    // A disabled key still draws its colour and highlight; it only stops taking taps.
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
