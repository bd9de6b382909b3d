/*
 * Waits 450 milliseconds, then empties the shared selection so picking starts over.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun makeTenClearSelectionDelay(selected: MutableState<List<Int>>) {
    delay(450)
    selected.value = emptyList()
}
