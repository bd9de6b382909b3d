/*
 * Resolves two flipped memory cards. It plays praise or an oops, then waits. A matched pair is
 * marked matched; a mismatched pair is turned face down. Input is then unlocked, and once every
 * card is matched it reports a score and stars.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun finishMemoryPair(
    first: MatchCard,
    second: MatchCard,
    speaker: GameSpeaker,
    onComplete: (score: Int, stars: Int) -> Unit,
    wrongAttempt: MutableIntState,
    cards: MutableState<List<MatchCard>>,
    locked: MutableState<Boolean>,
    turns: MutableIntState,
) {
    if (first.emoji == second.emoji) speaker.wonderful()
    else {
        wrongAttempt.intValue = wrongAttempt.intValue + 1
        speaker.oops()
    }
    // Mismatched cards stay face up for 800 ms before flipping back; matches settle after 300 ms.
    delay(if (first.emoji == second.emoji) 300 else 800)
    val matched = first.emoji == second.emoji
    cards.value = cards.value.map { c ->
        if (c.id == first.id || c.id == second.id)
            if (matched) c.copy(matched = true) else c.copy(up = false)
        else c
    }
    locked.value = false
    if (cards.value.all { it.matched }) {
        // Every turn beyond six costs five points, never dropping below 60.
        val score = maxOf(60, 100 - maxOf(0, turns.intValue - 6) * 5)
        delay(500)
        // For example, 12 turns scores 100 - 6 * 5 = 70 with 2 stars; 10 turns or fewer earns 3.
        onComplete(score, if (turns.intValue <= 10) 3 else 2)
    }
}
