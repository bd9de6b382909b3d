/*
 * Draws pieces of a maze game screen in Compose: an emoji token placed on a grid by cell size, a
 * mission row that changes colour when done, and a gradient arrow button. Tokens line up only if
 * every token on the grid is given the same cell size. The two helpers turn a Dp state into a
 * plain float.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk

/**
 * Unwraps the state's current Dp to its raw number, for example 12.dp gives 12f.
 */
private fun mazeMapPlayerX(playerX: androidx.compose.runtime.State<Dp>): Float = playerX.value.value

private fun mazeMapPlayerY(playerY: androidx.compose.runtime.State<Dp>): Float = playerY.value.value

/**
 * Offsets by whole cells from the grid's top-left, so column 2, row 3 with 20.dp cells lands at
 * (40.dp, 60.dp); font size is cell size times scale, so 20 × 0.8 gives 16.sp.
 */
@Composable
internal fun MazeToken(icon: String, point: MazePoint, cell: Dp, scale: Float) {
  Box(Modifier.offset(cell * point.column, cell * point.row).size(cell), contentAlignment = Alignment.Center) {
    Text(icon, fontSize = (cell.value * scale).sp)
  }
}

@Composable
private fun MazeMissionRow(icon: String, title: String, value: String, done: Boolean) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .background(if (done) mint.copy(0.12f) else sky.copy(0.12f), RoundedCornerShape(13.dp))
      .padding(horizontal = 8.dp, vertical = 3.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(icon, fontSize = 18.sp)
    Spacer(Modifier.width(6.dp))
    Text(title, color = ink, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    // Takes all leftover width, pushing the value text to the right edge.
    Spacer(Modifier.weight(1f))
    // A finished mission shows its value after a check mark in mint.
    Text(if (done) "✓ $value" else value, color = if (done) mint else softInk, fontSize = 11.sp, fontWeight = FontWeight.Bold)
  }
}

@Composable
private fun MazeButton(
  direction: MazeDir,
  enabled: Boolean,
  modifier: Modifier = Modifier,
  action: () -> Unit,
) {
  Box(
    modifier = modifier
      .height(38.dp)
      .background(Brush.linearGradient(listOf(purple, sky)), RoundedCornerShape(13.dp))
      .clickable(enabled = enabled, onClick = action),
    contentAlignment = Alignment.Center,
  ) {
    Text(direction.arrow, color = Color.White, fontSize = 23.sp, fontWeight = FontWeight.Bold)
  }
}
