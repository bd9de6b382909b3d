/*
 * Waits 450 milliseconds, then hands the final score and stars to onComplete.
 */
package com.eldevan.starsprout.ui.games

import kotlinx.coroutines.delay

private suspend fun redLightAdvanceDelay(onComplete: (Int, Int) -> Unit, score: Int, stars: Int) {
    delay(450)
    onComplete(score, stars)
}
