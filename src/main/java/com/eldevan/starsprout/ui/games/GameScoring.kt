package com.eldevan.starsprout.ui.games

import kotlin.math.roundToInt

fun resultFromFirstTries(
    firstTryCorrect: Int,
    totalRounds: Int,
): GameResult {
    // A zero or negative total becomes 1, which prevents division by zero.
    val safeTotal = totalRounds.coerceAtLeast(1)
    val safeFirstTry = firstTryCorrect.coerceIn(0, safeTotal)
    // Score runs from 60 (no first tries) up to 100 (all first tries).
    val score = ((safeFirstTry * 40f) / safeTotal + 60f).roundToInt()
    // Example: 3 first tries out of 4 gives 30 + 60 = 90, which is three stars.
    val stars = when {
        score >= 90 -> 3
        score >= 75 -> 2
        else -> 1
    }
    return GameResult(score, stars)
}
