/*
 * Waits half a second, then hands the final score and stars to onComplete.
 */
package com.eldevan.starsprout.ui.games

import kotlinx.coroutines.delay

private suspend fun fruitCatcherAdvanceDelay(onComplete: (Int, Int) -> Unit, score: Int, stars: Int) {
    delay(500)
    onComplete(score, stars)
}
