package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky

// Taps are ignored once the round is solved; only a round without mistakes
// counts as a first-try success.
private fun chooseTangramPiece(
    current: TangramPuzzle,
    speaker: GameSpeaker,
    locked: MutableState<Boolean>,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState,
    piece: String
) {
    if (locked.value) return
    // Set before the answer check, so a wrong piece also becomes the selection.
    selected.value = piece
    if (piece == current.answer) {
        if (!roundHadMistake.value) firstTryCorrect.intValue = firstTryCorrect.intValue + 1
        locked.value = true
        feedback.value = "拼好啦！这块正好合适"
        speaker.wonderful()
    } else {
        // This flag is never cleared here, so a later correct tap in the same round still misses
        // the first-try count.
        roundHadMistake.value = true
        // Counts every wrong tap, so two misses in one round add two.
        wrongAttempt.intValue = wrongAttempt.intValue + 1
        feedback.value = "这块放不进去，再看看边边的形状"
        speaker.oops()
    }
}

/**
 * Same call with the piece moved from first argument to last.
 */
private fun onPieceTapped(
    piece: String,
    current: TangramPuzzle,
    speaker: GameSpeaker,
    locked: MutableState<Boolean>,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState
) = chooseTangramPiece(
    current, speaker, locked, selected, roundHadMistake,
    firstTryCorrect, feedback, wrongAttempt, piece
)

/**
 * Any other piece name falls back to ▰ here and to sky in tangramColor.
 */
private fun tangramGlyph(piece: String) = when (piece) {
    "大三角" -> "▲"
    "中三角" -> "◢"
    "小三角" -> "◣"
    "正方形" -> "◆"
    else -> "▰"
}

private fun tangramColor(piece: String) = when (piece) {
    "大三角" -> mango
    "中三角" -> mint
    "小三角" -> purple
    "正方形" -> coral
    else -> sky
}
