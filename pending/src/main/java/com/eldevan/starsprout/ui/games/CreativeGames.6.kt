package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.softInk

// Magic board helpers: the drawing area with its strokes and stickers, and the
// state updates for paint colour, brush width and placed stickers.

@Composable
private fun BoxWithConstraintsScope.magicBoardArtwork(
    stickers: SnapshotStateList<BoardSticker>,
    artworkCount: Int,
    color: MutableState<Color>,
    brushWidth: MutableFloatState,
    current: MutableState<List<Offset>>,
    strokes: SnapshotStateList<AndroidStroke>
) {
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(color.value, brushWidth.floatValue) {
                // Colour and brush width are pointerInput keys, so this detector restarts whenever
                // either changes.
                detectDragGestures(
                    onDragStart = { current.value = listOf(it) },
                    onDrag = { change, _ -> change.consume(); current.value = current.value + change.position },
                    onDragEnd = {
                        if (current.value.isNotEmpty()) strokes += AndroidStroke(current.value, color.value, brushWidth.floatValue)
                        current.value = emptyList()
                    }
                )
            }
    ) {
        // Finished strokes plus the one still being drawn
        (strokes + if (current.value.isNotEmpty()) listOf(AndroidStroke(current.value, color.value, brushWidth.floatValue)) else emptyList()).forEach { art ->
            if (art.points.isNotEmpty()) {
                val path = Path()
                path.moveTo(art.points.first().x, art.points.first().y)
                // A single-point stroke only gets a moveTo, so it adds no line segment.
                art.points.drop(1).forEach { path.lineTo(it.x, it.y) }
                // Brush width is in dp, so a width of 8 draws 24px at density 3.
                drawPath(path, art.color, style = Stroke(width = art.width.dp.toPx()))
            }
        }
    }
    // Sticker x and y are fractions of the board size, shifted 25dp up and left; x = 0.5 on a
    // 320dp-wide board puts the text at 135dp.
    stickers.forEach { sticker -> Text(sticker.symbol, fontSize = 40.sp, modifier = Modifier.align(Alignment.TopStart).offset(x = maxWidth * sticker.x - 25.dp, y = maxHeight * sticker.y - 25.dp)) }
    // The hint shows only while artworkCount is zero.
    if (artworkCount == 0) Text("在这里画下你的奇思妙想 ✨", modifier = Modifier.align(Alignment.Center), color = softInk.copy(alpha = .55f), fontWeight = FontWeight.Bold)
}

private fun selectPaint(paint: Color, color: MutableState<Color>) {
    color.value = paint
}

private fun selectBrushWidth(width: Float, brushWidth: MutableFloatState) {
    brushWidth.floatValue = width
}

// Places stickers by cycling through the preset positions
private fun addBoardSticker(stickerPositions: List<Pair<Float, Float>>, stickers: SnapshotStateList<BoardSticker>, symbol: String) {
    // Positions repeat once every preset is used: with 5 positions, the 7th sticker (size 6) takes
    // index 1. An empty position list makes the modulo throw ArithmeticException.
    val position = stickerPositions[stickers.size % stickerPositions.size]
    stickers.add(BoardSticker(symbol, position.first, position.second))
}
