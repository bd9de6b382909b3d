package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import kotlinx.coroutines.delay

@Composable
fun MagicBoardGame(onComplete: (Int, Int) -> Unit) {
    val strokes = remember { mutableStateListOf<Any>() }
    val currentStroke = remember { mutableStateOf<List<Any>>(emptyList()) }
    val stickers = remember { mutableStateListOf<Any>() }
    val colorState = remember { mutableStateOf(purple) }
    // The starting width 9f is one of the three width buttons, so a width is shown as selected
    // from the start.
    val brushWidth = remember { mutableFloatStateOf(9f) }
    val finished = remember { mutableStateOf(false) }
    val palette = listOf(ink, coral, sky, mint, purple, mango)
    val stickerSymbols = listOf("⭐️", "🌈", "🦋", "🚀", "🌸", "🐾")
    val stickerPositions = listOf(
        0.18f to 0.22f,
        0.48f to 0.24f,
        0.76f to 0.24f,
        0.28f to 0.58f,
        0.62f to 0.56f,
        0.82f to 0.72f,
        0.42f to 0.78f,
    )
    // Reading both list sizes during composition makes this screen recompose whenever a stroke or
    // sticker is added or removed.
    val artworkCount = strokes.size + stickers.size
    // Keyed only on finished, so it starts once when the flag turns true. Nothing here sets it
    // back to false, so onComplete fires at most once while this game stays composed.
    LaunchedEffect(finished.value) {
        if (finished.value) {
            // If the game leaves composition during this pause, the effect is cancelled and
            // onComplete is never called.
            delay(550)
            // Score is 5 points per element on top of 70, capped at 100: 3 elements give 85 and 6
            // or more give 100. Six or more elements earn 3 stars, fewer earn 2. The count is the
            // one captured when the button was pressed, so later edits do not change it.
            onComplete((artworkCount * 5 + 70).coerceAtMost(100), if (artworkCount >= 6) 3 else 2)
        }
    }
    Column(
        Modifier.fillMaxSize().widthIn(max = 1000.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier) {
                Text("魔法画板", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("画线、换画笔，再贴上喜欢的贴纸", color = softInk)
            }
            Spacer(Modifier.weight(1f))
            Text("作品元素 $artworkCount", color = purple, fontWeight = FontWeight.Bold)
        }
        // Clip comes after the background and border so the canvas content is cut to the same
        // rounded corners.
        BoxWithConstraints(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(28.dp))
                .border(3.dp, sky.copy(alpha = 0.20f), RoundedCornerShape(28.dp))
                .clip(RoundedCornerShape(28.dp)),
        ) {
            // Passing this hands over the BoxWithConstraints scope, which exposes the board's
            // measured constraints.
            magicBoardCanvas(
                    this,
                    stickers,
                    artworkCount,
                    colorState,
                    brushWidth,
                    currentStroke,
                    strokes,
                )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            palette.forEach { paint ->
                Box(
                    Modifier
                        .size(40.dp)
                        .clickable { magicBoardPickColor(paint, colorState) }
                        .padding(4.dp)
                        .background(paint, CircleShape)
                        .border(if (paint == magicBoardColor(colorState)) 3.dp else 0.dp, Color.White, CircleShape),
                )
            }
            Spacer(Modifier.width(8.dp))
            listOf(5f, 9f, 15f).forEach { width ->
                Box(
                    Modifier
                        .size(38.dp)
                        .background(
                            if (magicBoardWidth(brushWidth) == width) purple.copy(alpha = 0.15f) else Color.White,
                            CircleShape,
                        )
                        .clickable { magicBoardPickWidth(width, brushWidth) },
                    contentAlignment = Alignment.Center,
                ) {
                    // The preview dot's diameter in dp equals the brush width value.
                    Box(Modifier.size(width.dp).background(ink, CircleShape))
                }
            }
            Spacer(Modifier.weight(1f))
            // Stickers are removed newest first, and no stroke is touched until every sticker is
            // gone. When both lists are empty this does nothing.
            TextButton(onClick = { if (stickers.isNotEmpty()) stickers.removeAt(stickers.lastIndex) else if (strokes.isNotEmpty()) strokes.removeAt(strokes.lastIndex) }) { Text("撤销") }
            TextButton(onClick = { strokes.clear(); stickers.clear() }) { Text("清空") }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            stickerSymbols.forEach { symbol ->
                Box(
                    Modifier
                        .size(42.dp)
                        .background(mango.copy(alpha = 0.13f), CircleShape)
                        .clickable { magicBoardPlaceSticker(stickerPositions, stickers, symbol) },
                    contentAlignment = Alignment.Center,
                ) { Text(symbol, fontSize = 24.sp) }
            }
            Spacer(Modifier.weight(1f))
            Button(
                onClick = { magicBoardSetFinished(finished, true) },
                enabled = artworkCount >= 3 && !magicBoardFinished(finished),
            ) { Text("完成作品") }
        }
        Feedback(if (artworkCount < 3) "画几笔或贴贴纸，就能完成作品" else "作品越来越精彩，可以完成啦！", correct = artworkCount >= 3)
    }
}
