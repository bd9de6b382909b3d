/*
 * After a 600 millisecond pause, either ends the game with a result built from first-try answers
 * or resets the shared round state for the next round.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun makeTenRoundAdvanceDelay(
    session: List<Int>,
    onComplete: (Int, Int) -> Unit,
    round: MutableIntState,
    firstTryCorrect: MutableIntState,
    selected: MutableState<List<Int>>,
    roundHadMistake: MutableState<Boolean>,
    locked: MutableState<Boolean>,
    feedback: MutableState<String>,
) {
    delay(600)
    // The last round finishes the game; otherwise the state is reset for the next pair.
    if (round.intValue == session.lastIndex) {
        // round is a zero-based index into session, so with five entries the game ends when round
        // reaches 4, scoring first-try successes against session.size.
        val result = resultFromFirstTries(firstTryCorrect.intValue, session.size)
        onComplete(result.score, result.stars)
    } else {
        // Each flag goes back to its starting value so the next round opens with no selection, no
        // recorded mistake and input unlocked.
        round.intValue++
        selected.value = emptyList()
        roundHadMistake.value = false
        locked.value = false
        feedback.value = "再找一对好朋友"
    }
}
