/*
 * After a 650 ms pause, this either finishes the game with a result built from first-try counts or
 * moves to the next round with its mistake flag reset.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun sequenceMemoryRoundAdvance(
    sequences: List<List<String>>,
    onComplete: (Int, Int) -> Unit,
    round: MutableIntState,
    firstTryCorrect: MutableIntState,
    roundHadMistake: MutableState<Boolean>,
) {
    delay(650)
    // Example: with three sequences lastIndex is 2, so rounds 0 and 1 advance and round 2
    // completes.
    if (round.intValue == sequences.lastIndex) {
        val result = resultFromFirstTries(firstTryCorrect.intValue, sequences.size)
        onComplete(result.score, result.stars)
    } else {
        round.intValue += 1
        roundHadMistake.value = false
    }
}
