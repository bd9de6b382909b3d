/*
 * Turns drag gestures into drawn strokes. The in-progress point list lives in current, and each
 * finished drag is added to strokes. A drag start resets current to its start point, and each move
 * appends a point. An end or a cancel clears current, so only one stroke is ever in progress.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class MagicBoardDragHandler(
    private val current: MutableState<List<Offset>>,
    private val strokes: SnapshotStateList<AndroidStroke>,
    private val color: MutableState<Color>,
    private val brushWidth: MutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each move assigns a new list rather than mutating the old one, so the state holder sees
        // a changed value, and each change is consumed as it is handled.
        detectDragGestures(
            onDragStart = { start ->
                current.value = listOf(start)
            },
            onDrag = { change, _ ->
                change.consume()
                current.value = (current.value + change.position)
            },
            onDragEnd = {
                // Only keep strokes with at least two points
                if (current.value.size > 1) {
                    // Color and width are read when the drag ends, so a change made mid-drag
                    // applies to the whole stroke.
                    strokes.add(
                        AndroidStroke(
                            points = current.value,
                            color = color.value,
                            width = brushWidth.floatValue,
                        ),
                    )
                }
                current.value = emptyList()
            },
            onDragCancel = { current.value = emptyList() },
        )
    }
}
