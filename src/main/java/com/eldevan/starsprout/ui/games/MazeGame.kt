/*
 * Runs a fixed forest maze game on a 7 by 12 grid, where the child moves one cell per button
 * press, collects keys and a bubble, clears monsters and then reaches the chest in the
 * bottom-right cell. The walls come from a seeded depth-first carve. MazeGame keeps all game state
 * in remembered Compose state and changes it only through one move lambda, which checks bounds and
 * wall bits, advances the player and picks a single outcome for that step. The header, the mission
 * panel and MazeMap all read that same state. MazeMap turns the wall bitmasks and item sets into a
 * canvas plus positioned tokens built on one square cell size, and the DrawScope helpers paint the
 * grid, walls, paw prints and chest.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import java.util.Random
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hosts the whole game and passes onComplete to finishMaze when the chest opens. Every state
 * change happens inside move, so the buttons never write state directly.
 */
@Composable
fun MazeGame(onComplete: (Int, Int) -> Unit) {
    val rows = 7
    val columns = 12
    // The fixed seed and remember together give the same layout on every visit, and the layout
    // does not change across recompositions.
    val maze = remember { generateMaze(rows, columns, Random(42L)) }
    // The player starts at the top-left cell, which is also where generateMaze starts carving, so
    // every cell can be reached from here.
    var player by remember { mutableStateOf(MazePoint(0, 0)) }
    var moves by remember { mutableIntStateOf(0) }
    var finished by remember { mutableStateOf(false) }
    var isWalking by remember { mutableStateOf(false) }
    // This counter only ever grows. Its changes are the only thing passed to answerShake for wall
    // bumps, a locked chest or a monster met without the bubble.
    var wrongAttempt by remember { mutableIntStateOf(0) }
    // Because this is a set, walking back over a cell adds nothing, so only one paw print is drawn
    // per visited cell.
    var trail by remember { mutableStateOf(setOf(MazePoint(0, 0))) }

    // The item positions are fixed coordinates. The carve reaches every cell, so each item can
    // always be reached.
    val keyPoints = remember { setOf(MazePoint(1, 3), MazePoint(5, 2), MazePoint(3, 9)) }
    var collectedKeys by remember { mutableStateOf(emptySet<MazePoint>()) }
    val bubblePoint = remember { MazePoint(2, 6) }
    val monsterPoints = remember { setOf(MazePoint(4, 8), MazePoint(1, 10)) }
    var hasBubble by remember { mutableStateOf(false) }
    var defeatedMonsters by remember { mutableStateOf(emptySet<MazePoint>()) }
    var feedback by remember { mutableStateOf("先找三把钥匙和魔法泡泡，再击退两个捣蛋怪。") }
    val speaker = rememberGameSpeaker()
    val scope = rememberCoroutineScope()
    val exit = MazePoint(rows - 1, columns - 1)
    // This is recomputed on every recomposition. It drives the chest colour and the unlocked
    // mission row.
    val tasksDone = collectedKeys.size == keyPoints.size && defeatedMonsters.size == monsterPoints.size

    // Each call handles exactly one step, and it does nothing once finished is set.
    val move: (MazeDir) -> Unit = move@{ direction ->
        if (finished) return@move
        val current = player
        val target = when (direction) {
            MazeDir.UP -> MazePoint(current.row - 1, current.col)
            MazeDir.DOWN -> MazePoint(current.row + 1, current.col)
            MazeDir.LEFT -> MazePoint(current.row, current.col - 1)
            MazeDir.RIGHT -> MazePoint(current.row, current.col + 1)
        }
        // A move off the grid stops here, before the wall check, so it neither shakes the screen
        // nor changes the message.
        if (target.row !in 0 until rows || target.col !in 0 until columns) return@move

        // Only the current cell's bit is checked. This works because openWall always clears both
        // sides of a shared wall.
        val wall = (maze[current.row][current.col] and direction.wall) != 0
        if (wall) {
            feedback = "小狐狸碰到墙啦，换一个方向试试 🦊"
            wrongAttempt += 1
            return@move
        }

        // Only successful steps reach this point, so bumping into a wall never counts toward moves
        // or the trail.
        player = target
        trail = trail + target
        moves += 1
        isWalking = true
        // Each step starts its own 160 ms reset, which clears the walking highlight drawn on the
        // fox.
        scope.launch {
            delay(160)
            isWalking = false
        }

        // This reads the collected sets from before this step's pickup, which is fine because the
        // exit cell holds no item.
        val tasksDone = collectedKeys.size == keyPoints.size && defeatedMonsters.size == monsterPoints.size
        // The branches are checked in order, and the first match wins. An item that was already
        // collected or beaten falls through to the plain footstep message.
        when {
            target == exit && tasksDone -> {
                finished = true
                feedback = "🎉 小狐狸打开了宝箱！迷宫任务全部完成。"
                speaker.speak(feedback)
                // The step onto the exit is included in moves. Each move beyond the expected count
                // costs a point, down to a floor of 62.
                scope.launch { finishMaze(onComplete, max(62, 100 - max(0, moves - (rows + columns + 16)))) }
            }
            // For example, with 2 keys and 1 monster done, the message reads 还差1把钥匙或1个怪没处理.
            target == exit -> {
                feedback = "宝箱还没亮起来，还差${3 - collectedKeys.size}把钥匙或${2 - defeatedMonsters.size}个怪没处理。"
                wrongAttempt += 1
            }
            // The remaining count comes from the literal 3. With three keys, the third pickup
            // gives left = 0 and the chest prompt.
            target in keyPoints && target !in collectedKeys -> {
                collectedKeys = collectedKeys + target
                val left = 3 - collectedKeys.size
                feedback = if (left == 0) "🔑 三把钥匙拿齐啦，现在去打开宝箱吧！" else "🔑 拿到钥匙啦，还差$left 把。"
            }
            target == bubblePoint && !hasBubble -> {
                hasBubble = true
                feedback = "🫧 拿到魔法泡泡啦，小狐狸可以击退捣蛋怪。"
            }
            // Without the bubble, the player still stands on the monster's cell, and the monster
            // stays. It is beaten only when the child steps onto it again while holding the
            // bubble.
            target in monsterPoints && target !in defeatedMonsters -> {
                if (!hasBubble) {
                    feedback = "${direction.chinese}有捣蛋怪！先去泡泡角落拿魔法泡泡 🫧"
                    wrongAttempt += 1
                } else {
                    defeatedMonsters = defeatedMonsters + target
                    feedback = if (defeatedMonsters.size == monsterPoints.size) "两只怪都被击退啦！宝箱在终点。" else "🫧 怪被击退啦，继续寻找宝箱。"
                }
            }
            else -> feedback = "脚印走${direction.chinese}一格。"
        }
    }

    // The whole screen receives the wrongAttempt counter, so any mistake branch affects the full
    // column.
    Column(Modifier.fillMaxSize().answerShake(wrongAttempt), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text("森林冒险迷宫", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("收集道具 · 击退坏蛋 · 打开宝箱", color = softInk, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("👣 $moves 步", color = purple, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(14.dp))
            Text("🔑 ${collectedKeys.size}/3", color = coral, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.width(14.dp))
            Text("👾 ${defeatedMonsters.size}/2", color = mint, fontWeight = FontWeight.ExtraBold)
        }

        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(11.dp), verticalAlignment = Alignment.Top) {
            // The map only draws. All positions and flags come from the state above, and tasksDone
            // becomes the chest's unlocked look.
            MazeMap(
                maze = maze,
                rows = rows,
                columns = columns,
                player = player,
                trail = trail,
                keys = keyPoints,
                collectedKeys = collectedKeys,
                bubble = bubblePoint,
                hasBubble = hasBubble,
                monsters = monsterPoints,
                defeatedMonsters = defeatedMonsters,
                unlocked = tasksDone,
                walking = isWalking,
                modifier = Modifier.weight(1f).fillMaxHeight(),
            )

            // The side panel is held between 190 and 235 dp wide, and the map takes the remaining
            // width through its weight.
            Column(
                modifier = Modifier
                    .widthIn(190.dp, 235.dp)
                    .fillMaxHeight()
                    .background(Color.White.copy(alpha = 0.84f), RoundedCornerShape(24.dp))
                    .border(2.dp, mango.copy(alpha = 0.34f), RoundedCornerShape(24.dp))
                    .padding(7.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("🦊 小狐狸探险队", Modifier.weight(1f), color = ink, fontWeight = FontWeight.Bold)
                    QuestionReader("找齐三把钥匙和魔法泡泡，击退两个捣蛋怪，再走到宝箱。", speaker)
                }
                // The targets 3 and 2 are literals here, as in the messages, so they must change
                // together with keyPoints and monsterPoints.
                MazeMissionRow("🔑", "闪亮钥匙", "${collectedKeys.size} / 3", collectedKeys.size == 3)
                MazeMissionRow(if (hasBubble) "🫧" else "◯", "魔法泡泡", if (hasBubble) "已拿到" else "去寻找", hasBubble)
                MazeMissionRow("👾", "捣蛋怪", "${defeatedMonsters.size} / 2", defeatedMonsters.size == 2)
                MazeMissionRow(if (tasksDone) "🎁" else "🔒", "终点宝箱", if (tasksDone) "已解锁" else "未解锁", tasksDone)

                Spacer(Modifier.weight(1f))
                // Disabling the buttons after finishing matches the early return in move, so no
                // step can follow the win.
                MazeButton(MazeDir.UP, !finished, Modifier.width(70.dp)) { move(MazeDir.UP) }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    MazeButton(MazeDir.LEFT, !finished, Modifier.weight(1f)) { move(MazeDir.LEFT) }
                    MazeButton(MazeDir.DOWN, !finished, Modifier.weight(1f)) { move(MazeDir.DOWN) }
                    MazeButton(MazeDir.RIGHT, !finished, Modifier.weight(1f)) { move(MazeDir.RIGHT) }
                }
                // The good flag depends on the message wording. Any feedback string containing 拿到,
                // 击退, 完成 or 出发 shows as positive, so rewording a message can change its style.
                Feedback(feedback, good = feedback.contains("拿到") || feedback.contains("击退") || feedback.contains("完成") || feedback.contains("出发"))
            }
        }
    }
}

/**
 * Each cell holds MazeDir wall bits, and a set bit means that side is closed. A recursive carve
 * visits every cell and opens one wall per new cell, which leaves a single path between any two
 * cells. Ten extra right-side openings then add some loops.
 */
private fun generateMaze(rows: Int, columns: Int, random: Random): Array<IntArray> {
    // Every cell starts closed on all four sides.
    val maze = Array(rows) { IntArray(columns) { MazeDir.UP.wall or MazeDir.DOWN.wall or MazeDir.LEFT.wall or MazeDir.RIGHT.wall } }
    // This tracks which cells the carve has entered, so no cell is opened into twice.
    val visited = Array(rows) { BooleanArray(columns) }

    // Clears the wall bit on both neighbouring cells, which keeps the two sides of every wall in
    // agreement.
    fun openWall(row: Int, col: Int, direction: MazeDir, opposite: MazeDir, nextRow: Int, nextCol: Int) {
        maze[row][col] = maze[row][col] and direction.wall.inv()
        maze[nextRow][nextCol] = maze[nextRow][nextCol] and opposite.wall.inv()
    }

    // Depth-first carving that recurses into each unvisited neighbour in random order. It can nest
    // as deep as rows × columns, which is 84 here.
    fun carve(row: Int, col: Int) {
        visited[row][col] = true
        // Shuffling with the seeded Random makes the visiting order, and so the whole maze, the
        // same for a given seed.
        for (direction in listOf(MazeDir.UP, MazeDir.DOWN, MazeDir.LEFT, MazeDir.RIGHT).shuffled(random)) {
            when (direction) {
                MazeDir.UP -> if (row > 0 && !visited[row - 1][col]) { openWall(row, col, MazeDir.UP, MazeDir.DOWN, row - 1, col); carve(row - 1, col) }
                MazeDir.DOWN -> if (row + 1 < rows && !visited[row + 1][col]) { openWall(row, col, MazeDir.DOWN, MazeDir.UP, row + 1, col); carve(row + 1, col) }
                MazeDir.LEFT -> if (col > 0 && !visited[row][col - 1]) { openWall(row, col, MazeDir.LEFT, MazeDir.RIGHT, row, col - 1); carve(row, col - 1) }
                MazeDir.RIGHT -> if (col + 1 < columns && !visited[row][col + 1]) { openWall(row, col, MazeDir.RIGHT, MazeDir.LEFT, row, col + 1); carve(row, col + 1) }
            }
        }
    }

    // The grid has no gaps, so starting here reaches all 84 cells before the loop openings are
    // added.
    carve(0, 0)
    // Limiting col to 0..columns-2 keeps col + 1 inside the grid, so the outer border is never
    // opened. A pick that lands on a wall that is already open changes nothing.
    repeat(10) {
        val row = random.nextInt(rows)
        val col = random.nextInt(columns - 1)
        openWall(row, col, MazeDir.RIGHT, MazeDir.LEFT, row, col + 1)
    }
    return maze
}

/**
 * A fixed-height white button whose icon is a rounded square with a white triangle rotated to
 * match the direction. The icon turns grey when the button is disabled.
 */
@Composable
private fun MazeButton(direction: MazeDir, enabled: Boolean, modifier: Modifier = Modifier, action: () -> Unit) {
    Button(
        onClick = action,
        enabled = enabled,
        modifier = modifier.height(44.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = ink, disabledContainerColor = softInk.copy(alpha = 0.12f)),
        shape = RoundedCornerShape(18.dp),
        contentPadding = PaddingValues(0.dp),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = 5.5.dp, pressedElevation = 2.dp),
    ) {
        // The icon is drawn at 90% of the 24 dp box. The triangle is built pointing up and then
        // rotated around the centre.
        val draw = Modifier.size(24.dp).drawBehind {
            val s = size.minDimension * 0.9f
            val half = s / 2f
            val fill = if (enabled) coral else softInk
            // The angles are measured from the triangle pointing up. For example, 90 turns the
            // point to the right and -90 turns it to the left.
            val angle = when (direction) {
                MazeDir.UP -> 0f
                MazeDir.DOWN -> 180f
                MazeDir.LEFT -> -90f
                MazeDir.RIGHT -> 90f
            }
            drawRoundRect(Brush.linearGradient(listOf(fill.copy(alpha = 0.8f), fill), start = Offset(center.x - half, center.y - half), end = Offset(center.x + half, center.y + half)), cornerRadius = CornerRadius(s * 0.16f, s * 0.16f))
            rotate(angle, center) {
                drawPath(androidx.compose.ui.graphics.Path().apply { moveTo(center.x, center.y - s * 0.34f); lineTo(center.x + s * 0.34f, center.y + s * 0.2f); lineTo(center.x - s * 0.34f, center.y + s * 0.2f); close() }, Color.White)
            }
        }
        // The Canvas only supplies the sized box that carries the drawBehind modifier.
        Canvas(draw) { /* drawBehind renders the button icon. */ }
    }
}

/**
 * Draws the board with walls, grid, trail and chest on one Canvas, then places items and the fox
 * as separate boxes over it. All of it uses one square cell size.
 */
@Composable
private fun MazeMap(
    maze: Array<IntArray>,
    rows: Int,
    columns: Int,
    player: MazePoint,
    trail: Set<MazePoint>,
    keys: Set<MazePoint>,
    collectedKeys: Set<MazePoint>,
    bubble: MazePoint,
    hasBubble: Boolean,
    monsters: Set<MazePoint>,
    defeatedMonsters: Set<MazePoint>,
    unlocked: Boolean,
    walking: Boolean,
    modifier: Modifier = Modifier,
) {
    val exit = MazePoint(rows - 1, columns - 1)
    // One shared pulse, from 1 to 1.22 and back every 620 ms, scales the halos of keys, the bubble
    // and the unlocked chest.
    val transition = rememberInfiniteTransition(label = "maze-items")
    val glow by transition.animateFloat(1f, 1.22f, infiniteRepeatable(tween(620), RepeatMode.Reverse), label = "item-glow")
    BoxWithConstraints(modifier.background(Color(0xFFEFF9FF), RoundedCornerShape(28.dp)).border(3.dp, mint.copy(alpha = 0.72f), RoundedCornerShape(28.dp)).padding(5.dp)) {
        val density = LocalDensity.current
        // This is the side of a square cell: the smaller of width / columns and height / rows.
        // Grid, walls, trail, chest and the map's tokens are all laid out with this square size.
        val cellWidth = minOf(maxWidth / columns, maxHeight / rows)
        val cellHeight = cellWidth
        // The Canvas works in pixels through cell, while the token boxes are placed in dp through
        // cellWidth and cellHeight.
        val cell = with(density) { cellWidth.toPx() }
        val wall = 4.dp
        // For example, a 600 by 280 dp area gives min(50, 40) = 40 dp cells, which makes a 480 by
        // 280 dp board centred horizontally.
        Box(Modifier.align(Alignment.Center).width(cellWidth * columns).height(cellHeight * rows)) {
            // The paint order sets the layering: background, grid, walls, paw prints and then the
            // chest on top.
            Canvas(Modifier.matchParentSize()) {
                drawRoundRect(color = Color(0xFFBEE6EE).copy(alpha = 0.55f), size = size, cornerRadius = CornerRadius(10.dp.toPx(), 10.dp.toPx()))
                // The same grid lines are drawn twice, first thin and faint and then wider and
                // darker, which gives a soft edge.
                drawGrid(cell, rows, columns, 1.2f, softInk.copy(alpha = 0.08f))
                drawGrid(cell, rows, columns, 2.5f, softInk.copy(alpha = 0.18f))
                drawWalls(maze, cell, wall.toPx(), softInk)
                trail.forEach { point -> drawPawPrint(Offset((point.col + 0.5f) * cell, (point.row + 0.5f) * cell), cell * 0.28f, coral) }
                drawTreasure(exit, cell, unlocked, glow)
            }

            // Each token is centred by taking the cell origin, adding half a cell and subtracting
            // half the token. With 40 dp cells, a key at column 3 sits at x = 120 + 20 - 11 = 129
            // dp.
            keys.forEach { point ->
                if (point !in collectedKeys) {
                    val size = 22.dp
                    Box(Modifier.offset(x = cellWidth * point.col + cellWidth / 2 - size / 2, y = cellHeight * point.row + cellHeight / 2 - size / 2).size(size).drawBehind {
                        drawCircle(mango.copy(alpha = 0.24f), radius = 11.dp.toPx() * glow)
                        drawCircle(mango, radius = 5.dp.toPx())
                        drawRoundRect(mango, topLeft = Offset(0f, 7.dp.toPx()), size = Size(4.dp.toPx(), 8.dp.toPx()), cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx()))
                        drawRoundRect(mango, topLeft = Offset(4.dp.toPx(), 11.dp.toPx()), size = Size(5.dp.toPx(), 3.dp.toPx()), cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx()))
                        drawRoundRect(mango, topLeft = Offset(4.dp.toPx(), 15.dp.toPx()), size = Size(4.dp.toPx(), 3.dp.toPx()), cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx()))
                    })
                }
            }
            // The bubble disappears from the map as soon as hasBubble is set.
            if (!hasBubble) {
                Box(Modifier.offset(x = cellWidth * bubble.col + cellWidth / 2 - 13.dp, y = cellHeight * bubble.row + cellHeight / 2 - 13.dp).size(26.dp).drawBehind {
                    drawCircle(mint.copy(alpha = 0.26f), radius = 13.dp.toPx() * glow)
                    drawCircle(mint.copy(alpha = 0.5f), radius = 10.dp.toPx())
                    drawCircle(mint, radius = 8.dp.toPx(), style = Stroke(2.dp.toPx()))
                    drawCircle(Color.White.copy(alpha = 0.7f), radius = 3.dp.toPx(), center = Offset(6.dp.toPx(), 9.dp.toPx()))
                })
            }
            monsters.forEach { point ->
                if (point !in defeatedMonsters) {
                    Box(Modifier.offset(x = cellWidth * point.col + cellWidth / 2 - 17.dp, y = cellHeight * point.row + cellHeight / 2 - 17.dp).size(34.dp).drawBehind {
                        drawCircle(Color(0xFF9981FF), radius = 17.dp.toPx())
                        drawCircle(Color(0xFF7B61FF), radius = 14.dp.toPx())
                        drawCircle(Color.White, radius = 4.dp.toPx(), center = Offset(11.dp.toPx(), 13.dp.toPx()))
                        drawCircle(Color.White, radius = 4.dp.toPx(), center = Offset(23.dp.toPx(), 13.dp.toPx()))
                        drawCircle(softInk, radius = 1.8.dp.toPx(), center = Offset(11.dp.toPx(), 13.dp.toPx()))
                        drawCircle(softInk, radius = 1.8.dp.toPx(), center = Offset(23.dp.toPx(), 13.dp.toPx()))
                        drawRoundRect(Color.White, topLeft = Offset(11.dp.toPx(), 23.dp.toPx()), size = Size(12.dp.toPx(), 3.dp.toPx()), cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx()))
                    })
                }
            }
            // A 4 dp box is centred in the player's cell, and the 34 dp body ovals are drawn
            // centred on it and spill past its bounds. This box is placed last, so the fox draws
            // above every item.
            Box(Modifier.offset(x = cellWidth * player.col + (cellWidth - wall) / 2, y = cellHeight * player.row + (cellHeight - wall) / 2).size(wall).drawBehind {
                val s = 34.dp.toPx()
                drawOval(coral, Offset((size.width - s) / 2f, (size.height - s) / 2f), Size(s, s))
                val sm = s * 0.58f
                drawOval(coral, Offset((size.width - sm * 1.42f) / 2f, (size.height - sm) / 2f), Size(sm * 1.42f, sm))
                drawCircle(Color.White, radius = s * 0.22f, center = Offset(s * 0.34f, s * 0.34f))
                drawCircle(Color.White, radius = s * 0.2f, center = Offset(s * 0.58f, s * 0.42f))
                drawRect(softInk, topLeft = Offset(s * 0.4f, s * 0.5f), size = Size(s * 0.07f, s * 0.1f))
                drawCircle(softInk, radius = s * 0.05f, center = Offset(s * 0.74f, s * 0.66f))
                if (walking) drawOval(purple.copy(alpha = 0.18f), Offset(-s * 0.25f, s * 0.15f), Size(s * 0.3f, s * 0.76f))
            })
        }
        // The overlay appears only when the player stands on the exit with all tasks done, which
        // is the same condition that sets finished.
        if (player == exit && unlocked) Box(Modifier.size(maxWidth, maxHeight).background(Color.White.copy(alpha = 0.58f)), contentAlignment = Alignment.Center) {
            Text("🏆 迷宫完成！", fontWeight = FontWeight.Bold, color = mint)
        }
    }
}

/**
 * Draws columns + 1 vertical lines and rows + 1 horizontal lines, so the 12 by 7 grid gets 13 and
 * 8 lines.
 */
private fun DrawScope.drawGrid(cell: Float, rows: Int, columns: Int, width: Float, color: Color) {
    repeat(columns + 1) { col -> drawLine(color, Offset(col * cell, 0f), Offset(col * cell, rows * cell), width) }
    repeat(rows + 1) { row -> drawLine(color, Offset(0f, row * cell), Offset(columns * cell, row * cell), width) }
}

/**
 * Each cell draws its own closed sides. An interior wall is set on both cells, so it is drawn
 * twice in the same place, while border sides are drawn once.
 */
private fun DrawScope.drawWalls(maze: Array<IntArray>, cell: Float, width: Float, color: Color) {
    maze.forEachIndexed { row, cells ->
        cells.forEachIndexed { col, walls ->
            val left = col * cell
            val top = row * cell
            if ((walls and MazeDir.UP.wall) != 0) drawLine(color, Offset(left, top), Offset(left + cell, top), width)
            if ((walls and MazeDir.DOWN.wall) != 0) drawLine(color, Offset(left, top + cell), Offset(left + cell, top + cell), width)
            if ((walls and MazeDir.LEFT.wall) != 0) drawLine(color, Offset(left, top), Offset(left, top + cell), width)
            if ((walls and MazeDir.RIGHT.wall) != 0) drawLine(color, Offset(left + cell, top), Offset(left + cell, top + cell), width)
        }
    }
}

/**
 * A faint outer disc with a smaller, stronger dot set slightly below the centre.
 */
private fun DrawScope.drawPawPrint(center: Offset, radius: Float, color: Color) {
    drawCircle(color.copy(alpha = 0.24f), radius, center)
    drawCircle(color.copy(alpha = 0.7f), radius * 0.42f, Offset(center.x, center.y + radius * 0.15f))
}

/**
 * The chest is sized from the cell, at 0.64 of a cell. It is mango and has no halo while locked,
 * and it turns mint with a pulsing coral halo once unlocked. The lid sits 0.26 of that size above
 * the body.
 */
private fun DrawScope.drawTreasure(exit: MazePoint, cell: Float, unlocked: Boolean, glow: Float) {
    val center = Offset(exit.col * cell + cell / 2f, exit.row * cell + cell / 2f)
    val size = cell * 0.64f
    val left = center.x - size / 2.2f
    val top = center.y - size * 0.3f
    if (unlocked) drawCircle(coral.copy(alpha = 0.18f), size * 0.8f * glow, center)
    val base = if (unlocked) mint else mango
    drawRoundRect(base, Offset(left, top), Size(size * 1.25f, size * 0.72f), CornerRadius(5f, 5f))
    drawRoundRect(base.copy(alpha = 0.92f), Offset(left, top - size * 0.26f), Size(size * 1.25f, size * 0.32f), CornerRadius(5f, 5f))
    drawCircle(Color.White, size * 0.1f, Offset(center.x, center.y + 3.dp.toPx()))
    drawRect(Color.White, Offset(center.x - 1.5.dp.toPx(), center.y + 5.dp.toPx()), Size(3.dp.toPx(), 7.dp.toPx()))
}

/**
 * A single mission line. When done is true, it gets a mint tint and mint detail text.
 */
@Composable
private fun MazeMissionRow(icon: String, title: String, detail: String, done: Boolean) {
    Row(Modifier.fillMaxWidth().background(if (done) mint.copy(alpha = 0.12f) else Color.White.copy(alpha = 0.52f), RoundedCornerShape(18.dp)).padding(horizontal = 9.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(icon, fontSize = 20.sp)
        Spacer(Modifier.width(8.dp))
        Text(title, Modifier.weight(1f), color = ink, fontWeight = FontWeight.Bold, fontSize = 12.sp)
        Text(detail, color = if (done) mint else softInk, fontWeight = FontWeight.Bold, fontSize = 12.sp)
    }
}
