/*
 * Runs a pattern-completion quiz: a fixed list of sequences plus generatedPatternPuzzles is built
 * once, and the session holds indices from LevelRotation.indices that choose which puzzles are
 * played and in what order. Each round shows a sequence with a "?" slot and a row of choices. Taps
 * go through onChoiceClicked, which mutates the state holders created here. A correct pick sets
 * locked, and the LaunchedEffect then waits 600 ms before either advancing the round or reporting
 * score and stars to onComplete after the final round. Wrong picks shake the column, and from the
 * third one a button can reveal the answer.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

@Composable
fun PatternGame(onComplete: (Int, Int) -> Unit) {
    // Remembered so the combined list, including the appended generated puzzles, is built once per
    // composition rather than on every recomposition.
    val puzzles = remember {
        listOf(
            PatternPuzzle(listOf("🔴", "🔵", "🔴", "🔵", "?"), "🔴", listOf("🔴", "🟢", "🔵")),
            PatternPuzzle(listOf("🌱", "🌷", "🌳", "🌱", "🌷", "?"), "🌳", listOf("🌻", "🌳", "🌱")),
            PatternPuzzle(listOf("1", "2", "3", "4", "?"), "5", listOf("4", "5", "6")),
            PatternPuzzle(listOf("\u2b50\ufe0f", "\u2b50\ufe0f", "🌙", "\u2b50\ufe0f", "\u2b50\ufe0f", "?"), "🌙", listOf("\u2600\ufe0f", "\u2b50\ufe0f", "🌙")),
            PatternPuzzle(
                sequence = listOf("🐣", "🐥", "🐔", "?"),
                answer = "🥚",
                choices = listOf("🥚", "🐤", "🪺"),
                hint = "一个新的成长循环从哪里开始？"
            )
        ) + generatedPatternPuzzles
    }
    // Holds indices into puzzles, so session.size is the number of rounds and session.lastIndex
    // marks the final round.
    val session = remember { LevelRotation.indices("pattern", puzzles.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    // These holders are kept as objects rather than only as delegates because onChoiceClicked
    // receives and writes them directly; the delegated vals and vars below only read or write
    // through them here.
    val correct = remember { mutableIntStateOf(0) }
    val firstTryCorrectState = remember { mutableIntStateOf(0) }
    val firstTryCorrect by firstTryCorrectState
    val roundHadMistakeState = remember { mutableStateOf(false) }
    var roundHadMistake by roundHadMistakeState
    val feedbackState = remember { mutableStateOf<String?>(null) }
    var feedback by feedbackState
    val lockedState = remember { mutableStateOf(false) }
    var locked by lockedState
    val wrongAttemptState = remember { mutableIntStateOf(0) }
    val wrongAttempt by wrongAttemptState
    // The clamp keeps the lookup inside session even if round were to pass lastIndex; for example,
    // with 5 entries a round of 5 would still read session[4].
    val puzzle = puzzles[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()
    // Keyed on locked, so the effect restarts on each lock change and returns at once when
    // unlocked. On the final round, for example round 4 of 5, it reports resultFromFirstTries and
    // leaves locked true, so the choices stay disabled. Otherwise it advances and clears the
    // per-round flags. Setting locked back to false restarts the effect, which then exits early.
    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        delay(600)
        if (round == session.lastIndex) resultFromFirstTries(firstTryCorrect, session.size).let { onComplete(it.score, it.stars) } else { round++; roundHadMistake = false; locked = false; feedback = null; wrongAttemptState.intValue = 0 }
    }
    Column(
        Modifier.fillMaxSize().widthIn(max = 900.dp).answerShake(wrongAttempt),
        Arrangement.spacedBy(18.dp),
        Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth()) {
            Text("发现图形规律", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // Shows a 1-based round number, so the first round reads "1/5" for a five-entry
            // session.
            Text("${round + 1}/${session.size}", color = softInk, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.weight(0.4f))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(puzzle.hint, color = softInk, fontWeight = FontWeight.Bold)
            QuestionReader(puzzle.hint, speaker)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
            puzzle.sequence.forEach { item ->
                Box(Modifier.sizeIn(minWidth = 55.dp, minHeight = 70.dp).background(if (item == "?") purple.copy(.12f) else Color.White, RoundedCornerShape(17.dp)).padding(10.dp), Alignment.Center) {
                    // The "?" slot gets purple text at a smaller size, on the tinted background
                    // set just above.
                    Text(item, color = if (item == "?") purple else ink, fontSize = if (item == "?") 34.sp else 38.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.weight(.3f))
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(12.dp)) {
            puzzle.choices.forEach { item ->
                val onClick = remember(item, puzzle, speaker) {
                    {
                        // The lambda is remembered per item, puzzle and speaker, so a new puzzle
                        // rebuilds it instead of checking against the previous answer.
                        onChoiceClicked(item, puzzle, speaker, correct, roundHadMistakeState, firstTryCorrectState, feedbackState, lockedState, wrongAttemptState)
                    }
                }
                // Taps are disabled while locked, which covers the 600 ms pause and the whole time
                // after the last round is solved.
                Box(
                    Modifier
                        .weight(1f)
                        .height(105.dp)
                        .background(Color.White, RoundedCornerShape(23.dp))
                        .clickable(enabled = !locked, onClick = onClick),
                    Alignment.Center
                ) { Text(item, color = ink, fontSize = 45.sp, fontWeight = FontWeight.Bold) }
            }
        }
        // The hint appears only after three wrong picks in the current round. Moving on resets
        // the counter for the following puzzle.
        if (!locked && wrongAttempt >= 3) {
            // Tapping only sets the feedback text. It does not count as an answer or unlock
            // anything, and because the text lacks "找到" it is shown as not good.
            Button(
                onClick = { feedback = "答案是 ${puzzle.answer}，看看它是不是接上规律了！" },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4ADE80)),
                shape = RoundedCornerShape(18.dp),
                modifier = Modifier.fillMaxWidth().height(52.dp)
            ) { Text("帮我提示", fontSize = 18.sp, fontWeight = FontWeight.Black) }
        }
        // Among the strings shown here, only the correct-pick message contains "找到", so only that
        // one is shown as good.
        feedback?.let { Feedback(it, good = it.contains("找到")) }
        Spacer(Modifier.weight(.4f))
    }
}

// A right pick locks the round (first-try only without an earlier mistake); a wrong one marks it.
private fun onChoiceClicked(
    choice: String,
    puzzle: PatternPuzzle,
    speaker: GameSpeaker,
    correctState: MutableIntState,
    roundHadMistakeState: MutableState<Boolean>,
    firstTryCorrectState: MutableIntState,
    feedbackState: MutableState<String?>,
    lockedState: MutableState<Boolean>,
    wrongAttemptState: MutableIntState,
) {
    // Each delegate writes straight through to the caller's state holder, so these assignments
    // recompose PatternGame.
    var correct by correctState
    var roundHadMistake by roundHadMistakeState
    var firstTryCorrect by firstTryCorrectState
    var feedback by feedbackState
    var locked by lockedState
    var wrongAttempt by wrongAttemptState
    // correct counts every solved round, while firstTryCorrect, which feeds the final result,
    // counts only rounds with no earlier wrong pick.
    if (choice == puzzle.answer) {
        correct += 1
        // Only rounds solved without any wrong pick count as first-try
        if (!roundHadMistake) firstTryCorrect += 1
        feedback = "找到规律啦！"
        // Locking disables the choices, so a solved round adds to correct at
        // most once.
        locked = true
        speaker.wonderful()
    } else {
        roundHadMistake = true
        // roundHadMistake stays true until the next round resets it. wrongAttempt drives the shake
        // and reaching 3 shows the hint button.
        wrongAttempt += 1
        feedback = "再从第一个图形开始看一遍"
        speaker.oops()
    }
}
