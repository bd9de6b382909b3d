/*
 * Draws a maze board scaled to fit the available space, keeping its aspect ratio so that every
 * cell is square. A Canvas paints each cell's trail or decoration dot and its walls from the wall
 * bitmask grid. The exit, uncollected keys, the bubble and the monsters are then placed as
 * MazeToken children using the same Dp cell size. The player is composed last, so it stacks above
 * all of them. Its position glides between cells because both of its offsets are animated whenever
 * the player point changes.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint

// The maze board sized to fit the constraints: trail and walls drawn on a Canvas,
// then the exit, key, bubble and monster tokens, and the animated player on top.
@Composable
internal fun BoxWithConstraintsScope.mazeMapContent(
    columns: Int,
    rows: Int,
    player: MazePoint,
    trail: Set<MazePoint>,
    maze: Array<IntArray>,
    exitUnlocked: Boolean,
    keyPoints: Set<MazePoint>,
    hasBubble: Boolean,
    bubblePoint: MazePoint,
    monsterPoints: Set<MazePoint>,
    collectedKeys: Set<MazePoint>,
    defeatedMonsters: Set<MazePoint>,
    isWalking: Boolean,
) {
    // The board is as wide as fits both limits for the grid's ratio. For example, with 10 columns,
    // 8 rows, maxWidth 400dp and maxHeight 300dp, the ratio is 1.25, the width is min(400, 375) =
    // 375dp, the height is 300dp and each cell is 37.5dp.
    val mapRatio = columns.toFloat() / rows.toFloat()
    val mapWidth = minOf(maxWidth, maxHeight * mapRatio)
    val mapHeight = mapWidth / mapRatio
    val cell = mapWidth / columns
    // Each axis tweens over 280 ms toward the top-left corner of the player's cell, so a one-cell
    // step slides instead of jumping.
    val playerX by animateDpAsState(targetValue = cell * player.column, animationSpec = tween(280), label = "maze-player-x")
    val playerY by animateDpAsState(targetValue = cell * player.row, animationSpec = tween(280), label = "maze-player-y")
    Box(
        modifier = Modifier
            .size(width = mapWidth, height = mapHeight)
            .background(Brush.linearGradient(listOf(Color(0xFFE7F8C7), Color(0xFFB8E8BB))), RoundedCornerShape(25.dp))
            .border(4.dp, Color.White.copy(alpha = 0.94f), RoundedCornerShape(25.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The Canvas fills the board, so these pixel cell sizes match the Dp cell that the
            // tokens use.
            val cellWidth = size.width / columns
            val cellHeight = size.height / rows
            for (row in 0 until rows) {
                for (column in 0 until columns) {
                    val left = column * cellWidth
                    val top = row * cellHeight
                    val point = MazePoint(row, column)
                    // Visited cells take priority over the decorative dot, and both kinds of dot
                    // are drawn before the walls so that the walls paint over them.
                    if (trail.contains(point)) {
                        drawCircle(
                            color = mango.copy(alpha = 0.34f),
                            radius = minOf(cellWidth, cellHeight) * 0.12f,
                            center = Offset(left + cellWidth / 2f, top + cellHeight / 2f)
                        )
                    } else if ((row * 3 + column) % 5 == 0) {
                        // This adds a fixed sprinkle of faint dots: row 1, column 2 gives 5 and
                        // gets a dot, while row 0, column 1 gives 1 and does not.
                        drawCircle(
                            color = mint.copy(alpha = 0.15f),
                            radius = minOf(cellWidth, cellHeight) * 0.2f,
                            center = Offset(left + cellWidth / 2f, top + cellHeight / 2f)
                        )
                    }
                    // Wall bits: 1 top, 2 right, 4 bottom, 8 left
                    val bits = maze[row][column]
                    val wallColor = Color(0xFF295C39).copy(alpha = 0.9f)
                    // The stroke is 7% of the shorter cell side, but never thinner than 2.5dp; for
                    // example, a 100px cell gives 7px.
                    val strokeWidth = maxOf(2.5.dp.toPx(), minOf(cellWidth, cellHeight) * 0.07f)
                    // Each set bit draws one edge, so a value of 5 draws only the top and bottom
                    // edges and leaves an open horizontal corridor.
                    if (bits and 1 != 0) drawLine(wallColor, Offset(left, top), Offset(left + cellWidth, top), strokeWidth)
                    if (bits and 2 != 0) drawLine(wallColor, Offset(left + cellWidth, top), Offset(left + cellWidth, top + cellHeight), strokeWidth)
                    if (bits and 4 != 0) drawLine(wallColor, Offset(left, top + cellHeight), Offset(left + cellWidth, top + cellHeight), strokeWidth)
                    if (bits and 8 != 0) drawLine(wallColor, Offset(left, top), Offset(left, top + cellHeight), strokeWidth)
                }
            }
        }
        // The exit is fixed to the bottom-right cell, and its icon changes once exitUnlocked is
        // true.
        MazeToken(
            icon = if (exitUnlocked) "🎁" else "🔒",
            point = MazePoint(rows - 1, columns - 1),
            cell = cell,
            scale = 0.58f
        )
        // Keys disappear from the board as they are collected.
        keyPoints.filterNot { it in collectedKeys }.forEach { keyPoint ->
            MazeToken(icon = "🔑", point = keyPoint, cell = cell, scale = 0.48f)
        }
        // The bubble is shown only until the player has it.
        if (!hasBubble) {
            MazeToken(icon = "🫧", point = bubblePoint, cell = cell, scale = 0.5f)
        }
        // Defeated monsters stay on the board as a smaller sparkle instead of vanishing.
        monsterPoints.forEach { monsterPoint ->
            MazeToken(
                icon = if (monsterPoint in defeatedMonsters) "✨" else "👾",
                point = monsterPoint,
                cell = cell,
                scale = if (monsterPoint in defeatedMonsters) 0.38f else 0.54f
            )
        }
        Box(
            modifier = Modifier
                .offset(playerX, playerY)
                .size(cell),
            contentAlignment = Alignment.Center
        ) {
            // The emoji's size follows the cell's Dp value and grows slightly while walking: a
            // 40dp cell gives 28.8sp when walking and 26.8sp when standing.
            Text("🦊", fontSize = ((if (isWalking) 0.72f else 0.67f) * cell.value).sp)
        }
    }
}
