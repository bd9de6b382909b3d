package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Random

private data class PatternPuzzle(val sequence: List<String>, val answer: String)

@Composable
fun PatternGame(speaker: GameSpeaker, onFinish: (Int) -> Unit) {
    val puzzleSet = remember {
        listOf(
            PatternPuzzle(listOf("A", "B", "A", "B"), "A"),
            PatternPuzzle(listOf("A", "A", "B", "A", "A"), "B"),
            PatternPuzzle(listOf("A", "B", "B", "A", "B"), "B"),
            PatternPuzzle(listOf("A", "B", "A", "A", "A", "B"), "B"),
            PatternPuzzle(listOf("B", "A", "B", "B", "A", "B"), "A")
        )
    }
    var round by remember { mutableIntStateOf(0) }
    var correct by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("先看第一个图形，再找重复规律。") }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    /**
     * round never passes lastIndex, because next() stops incrementing at the final stage.
     */
    val puzzle = puzzleSet[round]

    fun next() {
        val finalStage = round >= puzzleSet.lastIndex
        // This is reached only through the button shown after a round is solved, so correct equals
        // puzzleSet.size here.
        if (finalStage) onFinish(patternScore(firstTryCorrect, puzzleSet.size, correct))
        else {
            round += 1
            roundHadMistake = false
            feedback = "先看第一个图形，再找重复规律。"
            locked = false
            wrongAttempt = 0
        }
    }

    GameScaffold(
        title = "规律小怪兽",
        progress = round + 1,
        total = puzzleSet.size,
        instruction = "小怪兽排了一条队，还剩一个空位。想一想这条路怎么一圈一圈排，然后点出缺少的图形。",
        onSpeak = { speaker.speak("小怪兽排了一条队，还剩一个空位。想一想这条路怎么一圈一圈排，然后点出缺少的图形。") },
        wisdom = "找规律会让眼睛从看见东西，变成能听懂东西为什么这样排。",
        teacherChina = "把前两三个图形数一数，看看颜色和形状是怎么一组一组重复的。",
        canFinish = correct > 0
    ) {
        Text("🧩", fontSize = 80.sp, modifier = Modifier.align(Alignment.CenterHorizontally))
        Text(
            puzzle.sequence.joinToString("   "),
            color = Color.White,
            fontSize = 48.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        Text(feedback, color = Color(0xFFFACC15), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), modifier = Modifier.align(Alignment.CenterHorizontally)) {
            listOf("A", "B").forEach { choice ->
                Button(
                    onClick = {
                        if (choice == puzzle.answer) {
                            correct += 1
                            // Only rounds solved without any wrong pick count as first-try
                            if (!roundHadMistake) firstTryCorrect += 1
                            feedback = "找到规律啦！"
                            // Locking disables both choices, so a solved round adds to correct at
                            // most once.
                            locked = true
                            speaker.wonderful()
                        } else {
                            roundHadMistake = true
                            wrongAttempt += 1
                            feedback = "再从第一个图形开始看一遍"
                            speaker.oops()
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (choice == "A") Color(0xFF60A5FA) else Color(0xFFF472B6),
                        disabledContainerColor = Color(0xFF334155)
                    ),
                    enabled = !locked,
                    modifier = Modifier.size(96.dp)
                ) { Text(choice, fontSize = 44.sp, fontWeight = FontWeight.Black) }
            }
        }
        if (locked) Button(
            onClick = { next() },
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF22C55E)),
            shape = RoundedCornerShape(18.dp),
            modifier = Modifier.fillMaxWidth().height(52.dp)
        ) { Text(if (round >= puzzleSet.lastIndex) "看成长成绩" else "下一道", fontSize = 18.sp, fontWeight = FontWeight.Black) }
        // The hint appears only after three wrong picks in the current round. next() resets the
        // counter for the following puzzle.
        if (!locked && wrongAttempt >= 3) {
            Button(
                onClick = { feedback = "答案是 ${puzzle.answer}，看看它是不是接上规律了！" },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4ADE80)),
                shape = RoundedCornerShape(18.dp),
                modifier = Modifier.fillMaxWidth().height(52.dp)
            ) { Text("帮我提示", fontSize = 18.sp, fontWeight = FontWeight.Black) }
        }
    }
}

/**
 * Once every puzzle is solved on the first pick the score is a flat 96. Otherwise it is
 * correct/total scaled to 78 and truncated, plus 6 if any round was first-try. With total 5 and
 * correct 5: 3 first-try gives 78 + 6 = 84, and 0 first-try gives 78. If total is 0,
 * firstTryCorrect must also be 0 to avoid dividing by zero, and that returns 96.
 */
fun patternScore(firstTryCorrect: Int, total: Int, correct: Int): Int =
    if (firstTryCorrect == total) 96
    else (correct.toDouble() / total * 78).toInt() + if (firstTryCorrect > 0) 6 else 0

// ── Maze Navigation ─────────────────────────────────────────────────────────────

private data class MazePoint(val row: Int, val column: Int)

/**
 * Each direction owns one distinct bit, so a cell's four walls fit in the low four bits of an Int.
 */
private enum class MazeDir(val bit: Int, val row: Int, val column: Int, val arrow: String, val label: String) {
    Top(1 shl 0, -1, 0, "↑", "上"),
    Right(1 shl 1, 0, 1, "→", "右"),
    Bottom(1 shl 2, 1, 0, "↓", "下"),
    Left(1 shl 3, 0, -1, "←", "左");

    /**
     * This is used to clear the matching wall on the neighbour's side.
     */
    val opposite: MazeDir
        get() = when (this) {
            Top -> Bottom
            Right -> Left
            Bottom -> Top
            Left -> Right
        }
}

// ── Maze Generation ─────────────────────────────────────────────────────────────

// Depth-first carving: every cell starts with all four walls set, and walls are
// cleared between the current cell and a random unvisited neighbour.
private fun generateMaze(rows: Int, columns: Int, random: Random): Array<IntArray> {
    // The value 0b1111 sets all four direction bits, meaning every wall is present.
    val walls = Array(rows) { IntArray(columns) { 0b1111 } }
    val visited = mutableSetOf(MazePoint(0, 0))
    val stack = mutableListOf(MazePoint(0, 0))
    while (stack.isNotEmpty()) {
        val current = stack.last()
        val options = MazeDir.entries.mapNotNull { dir ->
            val next = MazePoint(current.row + dir.row, current.column + dir.column)
            if (next.row in 0 until rows && next.column in 0 until columns && next !in visited) dir to next else null
        }
        // A dead end pops back to the previous cell. The loop ends only when every cell reachable
        // from the start has been visited, so every cell in the grid is carved into one connected
        // path tree.
        if (options.isEmpty()) {
            stack.removeAt(stack.lastIndex)
            continue
        }
        val (dir, next) = options[random.nextInt(options.size)]
        // The shared wall is cleared on both sides so that neighbouring cells agree it is open.
        walls[current.row][current.column] = walls[current.row][current.column] and dir.bit.inv()
        walls[next.row][next.column] = walls[next.row][next.column] and dir.opposite.bit.inv()
        visited.add(next)
        stack.add(next)
    }
    return walls
}
