/*
 * Waits 720 ms, then reports the score with 3 stars at 82 or more, else 2.
 */
package com.eldevan.starsprout.ui.games

import kotlinx.coroutines.delay

internal suspend fun finishMaze(
    onComplete: (score: Int, stars: Int) -> Unit,
    score: Int,
) {
    delay(720)
    onComplete(score, if (score >= 82) 3 else 2)
}
