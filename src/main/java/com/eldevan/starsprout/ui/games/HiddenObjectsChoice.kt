/*
 * Checks a picked item against the current target and updates the shared state cells through thin
 * accessors; a right pick scores, records and locks, while a wrong pick only flags the round and
 * shows a hint.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Small helpers that read and write the hidden-objects game's state cells (target index, first-try
// count, mistake flag, found set, feedback text and lock), plus the handler that runs when an item is picked.

private fun getTargetIndex(targetIndex: MutableIntState) = targetIndex.intValue
private fun setTargetIndex(targetIndex: MutableIntState, value: Int) {
    targetIndex.intValue = value
}

private fun getFirstTryCorrect(firstTryCorrect: MutableIntState) = firstTryCorrect.intValue
private fun setFirstTryCorrect(firstTryCorrect: MutableIntState, value: Int) {
    firstTryCorrect.intValue = value
}

private var MutableState<Boolean>.roundHadMistake: Boolean
    get() = value
    set(v) { value = v }

private var MutableState<Set<String>>.found: Set<String>
    get() = value
    set(v) { value = v }

private var MutableState<String>.feedback: String
    get() = value
    set(v) { value = v }

private var MutableState<Boolean>.locked: Boolean
    get() = value
    set(v) { value = v }

private fun onItemSelected(
    item: String,
    targets: List<String>,
    targetIndex: MutableIntState,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    found: MutableState<Set<String>>,
    feedback: MutableState<String>,
    locked: MutableState<Boolean>
) {
    // Precondition: targetIndex must lie within targets, or this lookup throws; the index is never
    // advanced here.
    if (item == targets[getTargetIndex(targetIndex)]) {
        // Scores only if no wrong pick came earlier this round, so a wrong pick followed by a
        // right one leaves the count unchanged.
        if (!roundHadMistake.roundHadMistake) setFirstTryCorrect(firstTryCorrect, getFirstTryCorrect(firstTryCorrect) + 1)
        // Set union, so re-finding an item already present leaves found unchanged.
        found.found = found.found + item
        feedback.feedback = "找到啦，真棒！"
        locked.locked = true
    } else {
        // A miss neither locks nor moves the target, so the player can keep picking.
        roundHadMistake.roundHadMistake = true
        feedback.feedback = "再仔细看看，它藏在别处"
    }
}
