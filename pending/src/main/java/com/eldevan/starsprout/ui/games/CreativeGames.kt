package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.Mascot
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import kotlinx.coroutines.delay

@Composable
fun DrawGuessGame(onComplete: (Int, Int) -> Unit) {
    val prompts = remember {
        listOf(
            DrawPrompt("elephant", "大象", "🐘", "嗯……它是不是有一条长鼻子？"),
            DrawPrompt("apple", "苹果", "🍎", "看起来圆圆的，上面有叶子吗？"),
            DrawPrompt("fish", "小鱼", "🐟", "它会不会住在水里？"),
            DrawPrompt("house", "房子", "🏠", "我好像看到屋顶了！")
        )
    }
    // Remembered, so the prompt stays the same across recompositions and changes only when this
    // composable leaves and re-enters the composition.
    val prompt = remember { prompts.random() }
    val speaker = rememberGameSpeaker()
    val strokes = remember { mutableStateListOf<AndroidStroke>() }
    var current by remember { mutableStateOf<List<Offset>>(emptyList()) }
    var color by remember { mutableStateOf(ink) }
    var guesses by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("先画出大大的轮廓吧！") }
    var guessed by remember { mutableStateOf(false) }
    val palette = listOf(ink, coral, sky, mint, purple, mango)

    LaunchedEffect(Unit) { speaker.speak("Draw a ${prompt.english}") }
    // Runs again only when guessed changes. The pause lets the last feedback show before
    // onComplete is called.
    LaunchedEffect(guessed) {
        if (guessed) {
            delay(1_100)
            // Score is 76 plus 2 per finished stroke, capped at 100: 5 strokes give 86 and 12 or
            // more give 100. Five or more strokes earn 3 stars, otherwise 2. The count is read
            // after the delay.
            onComplete((76 + strokes.size * 2).coerceAtMost(100), if (strokes.size >= 5) 3 else 2)
        }
    }

    Column(Modifier.fillMaxSize().widthIn(max = 1_000.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Mascot(66)
            Column {
                Text("请画：${prompt.chinese}", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("🔊 ${prompt.english.replaceFirstChar { it.uppercase() }} · 不要写字哦", color = purple, fontWeight = FontWeight.Bold, modifier = Modifier.clickable { speaker.speak("Draw a ${prompt.english}") })
            }
        }
        Canvas(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(28.dp))
                .border(3.dp, sky.copy(alpha = .2f), RoundedCornerShape(28.dp))
                .clip(RoundedCornerShape(28.dp))
                .pointerInput(color) {
                    // The pointerInput key is the selected colour, so picking a new colour
                    // restarts this handler and new strokes capture it. A drag with only its start
                    // point is dropped on end.
                    detectDragGestures(
                        onDragStart = { current = listOf(it) },
                        onDragEnd = {
                            if (current.size > 1) strokes += AndroidStroke(current, color)
                            current = emptyList()
                        },
                        onDragCancel = { current = emptyList() }
                    ) { change, _ ->
                        change.consume()
                        // Assigning a new list, rather than changing the old one in place, is what
                        // makes the Canvas redraw the stroke in progress.
                        current = current + change.position
                    }
                }
        ) {
            // Finished strokes plus the one still being drawn
            (strokes + if (current.isNotEmpty()) listOf(AndroidStroke(current, color)) else emptyList()).forEach { stroke ->
                if (stroke.points.isNotEmpty()) {
                    // The path starts at the first point and joins each later point with a
                    // straight segment.
                    val path = Path().apply { moveTo(stroke.points.first().x, stroke.points.first().y); stroke.points.drop(1).forEach { lineTo(it.x, it.y) } }
                    drawPath(path, stroke.color, style = Stroke(stroke.width.dp.toPx()))
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.CenterVertically) {
            palette.forEach { paint ->
                Box(Modifier.size(48.dp).clickable { color = paint }.padding(5.dp).background(paint, CircleShape).border(if (paint == color) 4.dp else 0.dp, Color.White, CircleShape))
            }
            Spacer(Modifier.weight(1f))
            // The guard keeps undo on an empty canvas from throwing.
            TextButton(onClick = { if (strokes.isNotEmpty()) strokes.removeAt(strokes.lastIndex) }) { Text("撤销") }
            TextButton(onClick = { strokes.clear() }) { Text("清空") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Feedback(feedback, Modifier.weight(1f), guessed)
            // Disabled once guessed is true, so onComplete cannot be triggered a second time from
            // here.
            Button(onClick = {
                guesses++
                when {
                    strokes.isEmpty() -> { feedback = "先画一笔，我才能猜到你的作品！"; speaker.speak("Draw a line first") }
                    strokes.size >= 5 -> { guessed = true; speaker.speak("Beautiful drawing, you are right") }
                    // Every press counts, including presses with no strokes, so the third press
                    // always ends the game unless the canvas is empty.
                    guesses >= 3 -> { guessed = true; feedback = prompt.clue; speaker.speak(prompt.clue) }
                    else -> { strokes.removeAt(0); feedback = prompt.clue; speaker.speak(prompt.clue) }
                }
            }, enabled = !guessed) { Icon(Icons.Rounded.Check, null); Spacer(Modifier.width(8.dp)); Text("让大熊猫猜") }
        }
    }
}
