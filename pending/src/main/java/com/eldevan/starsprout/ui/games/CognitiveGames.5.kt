package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple

// One-line drawing game: tap handling and the 3x3 grid that draws the route,
// the visited path and the tappable cells.

// Checks a tapped node against the next step of the route; a wrong node restarts the path.
private fun tap(
current: OneLinePattern,
speaker: GameSpeaker,
lockedState: MutableState<Boolean>,
visitedState: MutableState<List<Int>>,
roundHadMistakeState: MutableState<Boolean>,
wrongAttemptState: MutableIntState,
feedbackState: MutableState<String>,
firstTryCorrectState: MutableIntState,
node: Int
) {
var locked by lockedState
var visited by visitedState
var roundHadMistake by roundHadMistakeState
var wrongAttempt by wrongAttemptState
var feedback by feedbackState
var firstTryCorrect by firstTryCorrectState
// This ignores taps once the round is locked or the path is complete, which also keeps
// route[visited.size] in bounds.
if (locked || visited.size >= current.route.size) return
// The expected next node is route[visited.size]. A wrong tap clears the whole path, so the child
// restarts from the first node, and marks the round so it never counts as first-try.
if (node != current.route[visited.size]) {
roundHadMistake = true
visited = emptyList()
wrongAttempt++
feedback = "这条线断开啦，从星星重新试试"
speaker.oops()
return
}
visited = visited + node
if (visited.size == current.route.size) {
if (!roundHadMistake) firstTryCorrect++
locked = true
feedback = "一笔画完啦！"
speaker.wonderful()
} else {
feedback = "连上啦，继续画"
}
}

@Composable
private fun BoxWithConstraintsScope.cellGrid(
current: OneLinePattern,
visitedState: MutableState<List<Int>>,
speaker: GameSpeaker,
lockedState: MutableState<Boolean>,
roundHadMistakeState: MutableState<Boolean>,
wrongAttemptState: MutableIntState,
feedbackState: MutableState<String>,
firstTryCorrectState: MutableIntState
) {
val visited by visitedState
val locked by lockedState
val cell = maxWidth / 3
val cellHeight = maxHeight / 3
Canvas(Modifier.fillMaxSize()) {
// The faint full route is drawn first so the mint visited path paints over it.
current.route.zipWithNext().forEach { (from, to) ->
drawLine(purple.copy(alpha = .24f), nodeOffset(from), nodeOffset(to), 9.dp.toPx())
}
visited.zipWithNext().forEach { (from, to) ->
drawLine(mint, nodeOffset(from), nodeOffset(to), 9.dp.toPx())
}
}
// distinct() gives one tappable box per node even when the route passes a node twice.
current.route.distinct().forEach { node ->
val selected = node in visited
Box(
Modifier
.align(Alignment.TopStart)
.offset {
// Nodes are numbered row-major 0..8: the column is node % 3 and the row is node / 3. Subtracting
// 27dp centres the 54dp box, so node 5 sits in column 2, row 1.
IntOffset(
(cell * (node % 3) + cell / 2 - 27.dp).roundToPx(),
(cellHeight * (node / 3) + cellHeight / 2 - 27.dp).roundToPx()
)
}
.size(54.dp)
.background(if (selected) mint else Color.White, RoundedCornerShape(30.dp))
.clickable(enabled = !locked) {
tap(
current,
speaker,
lockedState,
visitedState,
roundHadMistakeState,
wrongAttemptState,
feedbackState,
firstTryCorrectState,
node
)
},
contentAlignment = Alignment.Center
) {
Text(
if (node == current.route.first()) "⭐️" else if (selected) "✓" else "",
color = Color.White,
fontSize = 23.sp,
fontWeight = FontWeight.Bold
)
}
}
}

/**
 * This uses the same cell centres as the boxes, in pixels. With a 300px width, node 4 is at x =
 * 150.
 */
private fun DrawScope.nodeOffset(node: Int): Offset {
val cellWidth = size.width / 3f
val cellHeight = size.height / 3f
return Offset(cellWidth * (node % 3 + .5f), cellHeight * (node / 3 + .5f))
}
