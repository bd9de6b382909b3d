/*
 * Waits 700 ms, then passes the result's score and stars to onComplete.
 */
package com.eldevan.starsprout.ui.games

import kotlinx.coroutines.delay

suspend fun kidSudokuCompletionDelay(
    onComplete: (Int, Int) -> Unit,
    result: GameResult,
) {
    delay(700)
    onComplete(result.score, result.stars)
}
