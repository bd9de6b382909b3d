package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky

// The animal sudoku screen: its board, its animal picker and its feedback line.
@Composable
fun KidSudokuGame(onComplete: (Int, Int) -> Unit) {
    // Start from the solution with the blank cells cleared.
    val board = remember {
        mutableStateOf(
            sudokuSolution.mapIndexed { i, item ->
                if (i in sudokuBlanks) null else item
            },
        )
    }
    // The picker is enabled only while the selected cell is empty, so if cell 1 is not blank,
    // nothing can be placed until an empty cell is tapped.
    val selected = remember { mutableIntStateOf(1) }
    val mistaken = remember { mutableStateOf(emptySet<Int>()) }
    val feedback = remember { mutableStateOf("每行每列都要有四种动物") }
    val locked = remember { mutableStateOf(false) }
    val wrongAttempt = remember { mutableIntStateOf(0) }
    val animals = remember { listOf("🐶", "🐱", "🐰", "🐼") }
    val scope = rememberCoroutineScope()
    val speaker = rememberGameSpeaker()
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(11.dp), modifier = Modifier.fillMaxSize().widthIn(max = 600.dp).answerShake(wrongAttempt.value)) {
        Row(modifier = Modifier.fillMaxWidth()) {
            Text("动物数独", fontSize = 23.sp, fontWeight = FontWeight.Bold, color = ink)
            Spacer(Modifier.weight(1f))
            Text("还差 ${board.value.count { it == null }} 格", fontWeight = FontWeight.Bold, color = purple)
        }
        QuestionReader("点一个空格，再选择应该住进去的动物", speaker)
        Column(
            verticalArrangement = Arrangement.spacedBy(5.dp),
            modifier = Modifier.weight(1f).background(sky.copy(alpha = .1f), RoundedCornerShape(22.dp)).padding(7.dp),
        ) {
            // The board is treated as a 4×4 grid, so it must hold 16 cells; row 2, col 1 maps back
            // to index 9.
            board.value.chunked(4).forEachIndexed { row, values ->
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp), modifier = Modifier.weight(1f)) {
                    values.forEachIndexed { col, item ->
                        val index = row * 4 + col
                        // Given cells and correctly filled cells cannot be selected.
                        val editable = !locked.value && item == null
                        Box(
                            Modifier.weight(1f).fillMaxHeight().background(if (selected.value == index && item == null) mango.copy(.25f) else Color.White, RoundedCornerShape(14.dp)).clickable(enabled = editable) {
                                selected.value = index
                            },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(item ?: "?", fontSize = 36.sp, fontWeight = FontWeight.Bold, color = if (item == null) purple else ink)
                        }
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(7.dp), modifier = Modifier.fillMaxWidth()) {
            animals.forEach { animal ->
                val activeEmptyCell = board.value[selected.value] == null
                Box(
                    Modifier.weight(1f).height(66.dp).background(Color.White, RoundedCornerShape(17.dp)).clickable(enabled = !locked.value && activeEmptyCell) {
                        // The picker's enabled flag is read at composition, so the click re-checks
                        // the lock and the cell; a filled cell is never overwritten.
                        if (locked.value || board.value[selected.value] != null) return@clickable
                        val current = board.value.toMutableList(); val index = selected.value
                        if (animal == sudokuSolution[index]) {
                            current[index] = animal
                            board.value = current
                            feedback.value = "填对啦，继续下一格"
                            speaker.correct()
                            // Only matching animals are ever written, so the board equals the
                            // solution exactly when no blank is left.
                            if (board.value == sudokuSolution) {
                                // Locking before calling onComplete disables every cell and
                                // picker, so completion is reported once.
                                locked.value = true
                                feedback.value = "完成！这是动物数独的魔法组合"
                                speaker.badge()
                                onComplete(1, 2)
                            }
                        } else {
                            mistaken.value = mistaken.value + index
                            // Each wrong pick gives answerShake a new value.
                            wrongAttempt.value += 1
                            feedback.value = "这里会有同动物，请换一个。"
                            speaker.supplementaryTip()
                        }
                    },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        animal,
                        fontSize = 35.sp,
                    )
                }
            }
        }
        // The green state is taken from the message text: only messages containing "对" or "完成"
        // count as correct, so rewording them changes the styling.
        Feedback(feedback.value, correct = feedback.value.contains("对") || feedback.value.contains("完成"))
    }
}
