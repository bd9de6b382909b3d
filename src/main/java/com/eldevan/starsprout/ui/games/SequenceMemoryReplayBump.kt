/*
 * Waits 700 ms, then increments replayToken so anything keyed on it sees a new value.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

private suspend fun sequenceMemoryReplayBump(replayToken: MutableIntState) {
    delay(700)
    replayToken.intValue += 1
}
