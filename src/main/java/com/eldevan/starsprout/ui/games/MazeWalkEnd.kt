/*
 * Suspends 310 ms, then clears the walking flag passed in.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun endMazeWalk(isWalking: MutableState<Boolean>) {
    delay(310)
    isWalking.value = false
}
