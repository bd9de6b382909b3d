package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private fun rotate(
    current: RotatingBlocksPattern,
    speaker: GameSpeaker,
    lockedDelegate: MutableState<Boolean>,
    boardDelegate: MutableState<List<Int>>,
    roundHadMistakeDelegate: MutableState<Boolean>,
    wrongAttemptDelegate: MutableIntState,
    firstTryCorrectDelegate: MutableIntState,
    feedbackDelegate: MutableState<String>,
    index: Int,
) {
    if (lockedDelegate.value) return
    // 转动一个已经对准目标的方块算一次失误，本轮不再计入一次做对。
    if (boardDelegate.value[index] == current.target[index]) {
        roundHadMistakeDelegate.value = true
        wrongAttemptDelegate.intValue += 1
        speaker.oops()
    }
    val next = boardDelegate.value.toMutableList()
    // Four orientations wrap around, so 3 turns back to 0.
    next[index] = (next[index] + 1) % 4
    boardDelegate.value = next
    // Solved only when every block matches its target element by element.
    if (next == current.target) {
        if (!roundHadMistakeDelegate.value) {
            firstTryCorrectDelegate.intValue += 1
        }
        // Locking makes later taps return early, so a solved board cannot be rotated or penalised.
        lockedDelegate.value = true
        feedbackDelegate.value = "全都转好啦，和目标一模一样！"
        speaker.wonderful()
    } else {
        feedbackDelegate.value = "继续转，把每个箭头对准目标"
    }
}
