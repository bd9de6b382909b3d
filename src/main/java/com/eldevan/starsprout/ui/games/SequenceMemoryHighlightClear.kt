/*
 * Waits 150 ms, then sets highlighted to null so no item stays highlighted.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun sequenceMemoryHighlightClear(highlighted: MutableState<String?>) {
    delay(150)
    highlighted.value = null
}
