package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * missingIndex must be a valid index into pieces. The answer must appear in choices, or the round
 * can never lock and the game never completes.
 */
private data class TangramPuzzle(val name: String, val animal: String, val pieces: List<String>, val missingIndex: Int, val answer: String, val clue: String, val choices: List<String>)
/**
 * The "n/5" in each name is fixed text. The round counter shown on screen comes from puzzleOrder
 * instead, so the two can disagree.
 */
private val tangramPuzzles = listOf(
    TangramPuzzle("小鸟 1/5", "🐦", listOf("三角", "小三角", "正方形", "平行四边形", "大三角"), 4, "大三角", "小鸟的翅膀需要一个大三角。", listOf("大三角", "正方形", "小三角")),
    TangramPuzzle("房子 2/5", "🏡", listOf("大三角", "大三角", "正方形", "平行四边形", "小三角"), 3, "平行四边形", "屋顶需要一个斜斜的平行四边形。", listOf("平行四边形", "圆形", "大三角")),
    TangramPuzzle("鱼 3/5", "🐟", listOf("大三角", "圆形", "小三角", "小三角", "平行四边形"), 3, "平行四边形", "鱼尾摆起来，需要一个平行四边形。", listOf("平行四边形", "正方形", "小三角")),
    TangramPuzzle("小船 4/5", "⛵", listOf("大三角", "正方形", "小三角", "小三角", "平行四边形"), 0, "大三角", "帆需要一个稳稳的大三角。", listOf("大三角", "圆形", "正方形")),
    TangramPuzzle("太阳 5/5", "☀️", listOf("圆形", "小三角", "小三角", "正方形", "平行四边形"), 1, "小三角", "太阳光芒需要一个小三角。", listOf("小三角", "平行四边形", "大三角")),
)
// Tangram game screen: draws the current puzzle, its clue, the pieces and the answer choices,
// and advances the rounds once an answer has been locked in.
@Composable fun TangramGame(onComplete: (Int, Int) -> Unit) { val puzzleOrder = remember { LevelRotation.indices("tangram", tangramPuzzles.size, 5) }; var puzzle by remember { mutableIntStateOf(0) }; var selected by remember { mutableStateOf<String?>(null) }; var firstTryCorrect by remember { mutableIntStateOf(0) }; var roundHadMistake by remember { mutableStateOf(false) }; var locked by remember { mutableStateOf(false) }; var wrongAttempt by remember { mutableIntStateOf(0) }; var feedback by remember { mutableStateOf("看看轮廓，选出缺少的那块") }; val current = tangramPuzzles[puzzleOrder[puzzle.coerceAtMost(puzzleOrder.lastIndex)]]
    // Once the right piece is locked in, pause briefly, then finish or start the next round.
    val speaker = rememberGameSpeaker(); LaunchedEffect(locked) { if (locked) { delay(680); if (puzzle == puzzleOrder.lastIndex) { val r = resultFromFirstTries(firstTryCorrect, puzzleOrder.size); onComplete(r.score, r.stars) } else { puzzle++; selected = null; locked = false; roundHadMistake = false; feedback = "看看轮廓，选出缺少的那块" } } }
    /**
     * answerShake restarts whenever wrongAttempt changes, so each wrong tap shakes the whole
     * screen. The counter adds one to puzzle because puzzle counts from zero.
     */
    Column(answerShake(Modifier.fillMaxSize().widthIn(max=720.dp), wrongAttempt), verticalArrangement = Arrangement.spacedBy(14.dp)) { Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) { Column { Text("七巧板", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold); Text(current.name, color = softInk, fontWeight = FontWeight.Bold) }; Spacer(Modifier.weight(1f)); Text("第 ${puzzle + 1}/${puzzleOrder.size} 图", color = purple, fontWeight = FontWeight.Bold) }
        // The speaker button reads the same clue aloud, using the Simplified Chinese locale to
        // match the text.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) { Text(current.clue, color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center); QuestionReader(current.clue, speaker, Locale.SIMPLIFIED_CHINESE) }
        Row(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(28.dp)).padding(18.dp), horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.CenterVertically) { Text(current.animal, fontSize = 74.sp); Column { Text("把少掉的一块补回去", color = ink, fontSize = 21.sp, fontWeight = FontWeight.Bold); Text("每一块都有不一样的形状", color = softInk, fontWeight = FontWeight.Bold) } }
        // The slot at missingIndex shows "?" only until the round locks. After that it is drawn
        // like the other pieces, using the entry stored at that index in pieces.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) { current.pieces.forEachIndexed { index, shape -> val missing = index == current.missingIndex && !locked; Column(Modifier.weight(1f).height(103.dp).background(if (missing) sky.copy(alpha = .20f) else tangramColor(shape).copy(alpha = .24f), RoundedCornerShape(22.dp)), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { Text(if (missing) "?" else tangramGlyph(shape), color = if (missing) purple else ink, fontSize = 38.sp, fontWeight = FontWeight.ExtraBold); Text(if (missing) "缺一块" else shape, color = if (missing) purple else ink, fontSize = 12.sp, fontWeight = FontWeight.Bold) } } }
        Text("从下面选一块来拼", modifier = Modifier.align(Alignment.CenterHorizontally), color = ink, fontWeight = FontWeight.Bold)
        // A round scores only if its first tap is the answer, because any wrong tap sets
        // roundHadMistake first. Setting locked disables every choice, so repeat taps can't count
        // a round twice or restart the delay. A wrong tap bumps wrongAttempt to trigger the shake,
        // and the wrongly chosen tile stays mango until another tap.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) { current.choices.forEach { choice -> val background = when { locked && choice == current.answer -> mint.copy(alpha = .34f); selected != choice -> Color.White; else -> mango.copy(alpha = .28f) }; Column(Modifier.weight(1f).height(116.dp).background(background, RoundedCornerShape(24.dp)).clickable(enabled = !locked) { selected = choice; if (choice == current.answer) { if (!roundHadMistake) firstTryCorrect++; feedback = "拼好了，真棒。"; locked = true } else { roundHadMistake = true; feedback = "再想想，哪一块刚好合适？"; wrongAttempt++ } }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { Text(tangramGlyph(choice), color = ink, fontSize = 43.sp, fontWeight = FontWeight.ExtraBold); Text(choice, color = ink, fontWeight = FontWeight.Bold) } } }
        // The success styling depends on the message text. The opening prompt ("看看") and the
        // success line ("拼好") are styled as correct, while the retry line contains neither.
        // Rewording these messages changes their colour.
        Feedback(feedback, correct = feedback.contains("拼好") || feedback.contains("看看")); Spacer(Modifier.weight(1f)) }
}
