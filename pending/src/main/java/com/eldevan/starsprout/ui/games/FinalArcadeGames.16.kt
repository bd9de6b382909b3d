package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun readRound(round: MutableIntState): Int = round.intValue

private fun writeRound(round: MutableIntState, value: Int) {
    round.intValue = value
}

private fun readHighlighted(highlighted: MutableState<Int?>): Int? = highlighted.value

private fun writeHighlighted(highlighted: MutableState<Int?>, value: Int?) {
    highlighted.value = value
}

private fun isAccepting(accepting: MutableState<Boolean>): Boolean = accepting.value

private fun setAccepting(accepting: MutableState<Boolean>, value: Boolean) {
    accepting.value = value
}

private fun readReplayToken(replayToken: MutableIntState): Int = replayToken.intValue

private fun writeReplayToken(replayToken: MutableIntState, value: Int) {
    replayToken.intValue = value
}

private fun readFirstTryCorrect(firstTryCorrect: MutableIntState): Int = firstTryCorrect.intValue

private fun writeFirstTryCorrect(firstTryCorrect: MutableIntState, value: Int) {
    firstTryCorrect.intValue = value
}

private fun hasRoundHadMistake(roundHadMistake: MutableState<Boolean>): Boolean = roundHadMistake.value

private fun setRoundHadMistake(roundHadMistake: MutableState<Boolean>, value: Boolean) {
    roundHadMistake.value = value
}

private fun isLocked(locked: MutableState<Boolean>): Boolean = locked.value

private fun setLocked(locked: MutableState<Boolean>, value: Boolean) {
    locked.value = value
}

private fun readWrongAttempt(wrongAttempt: MutableIntState): Int = wrongAttempt.intValue

private fun writeWrongAttempt(wrongAttempt: MutableIntState, value: Int) {
    wrongAttempt.intValue = value
}

private fun readFeedback(feedback: MutableState<String>): String = feedback.value

private fun writeFeedback(feedback: MutableState<String>, value: String) {
    feedback.value = value
}

// Handles a tapped cell: the ball's last cell on the route is correct; a wrong pick
// bumps the replay token after a short pause so the route is shown again.
private fun choose(
    current: TrackingRoute,
    speaker: GameSpeaker,
    scope: CoroutineScope,
    accepting: MutableState<Boolean>,
    locked: MutableState<Boolean>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState,
    replayToken: MutableIntState,
    cell: Int,
) {
    // Taps are ignored while input is closed or after the round is solved, so one round can never
    // count twice.
    if (!isAccepting(accepting) || isLocked(locked)) return
    // Input closes on every tap, right or wrong, and this function never reopens it.
    setAccepting(accepting, false)
    // An empty path throws NoSuchElementException here.
    if (cell == current.path.last()) {
        // The first-try count rises only if no wrong pick came earlier in the round, since the
        // mistake flag is never cleared here.
        if (!hasRoundHadMistake(roundHadMistake)) writeFirstTryCorrect(firstTryCorrect, readFirstTryCorrect(firstTryCorrect) + 1)
        // Locking keeps the round solved, so later taps return at the guard.
        setLocked(locked, true)
        writeFeedback(feedback, "找对啦，黄球就在这里！")
        speaker.wonderful()
    } else {
        setRoundHadMistake(roundHadMistake, true)
        writeWrongAttempt(wrongAttempt, readWrongAttempt(wrongAttempt) + 1)
        writeFeedback(feedback, "Oops，再看清黄球最后停在哪里")
        speaker.oops()
        // The 520 ms pause lets the "Oops" feedback show before the token changes. If the scope is
        // cancelled during the pause, the token is never bumped.
        scope.launch { delay(520); writeReplayToken(replayToken, readReplayToken(replayToken) + 1) }
    }
}

private fun onCellChosen(
    cell: Int,
    current: TrackingRoute,
    speaker: GameSpeaker,
    scope: CoroutineScope,
    accepting: MutableState<Boolean>,
    locked: MutableState<Boolean>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState,
    replayToken: MutableIntState,
) {
    // The cell moves from first to last in the argument list.
    choose(current, speaker, scope, accepting, locked, roundHadMistake, firstTryCorrect, feedback, wrongAttempt, replayToken, cell)
}
