package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.coral

// Places the decoration tokens and the tappable spots over the scene, scaled to its smaller side.
@Composable
private fun DifferenceScene(level: SpotLevel, found: List<Int>, onSpot: (Int) -> Unit, variant: Boolean) {
    BoxWithConstraints {
        // Font sizes scale with the smaller side. For example, scale 0.1 on a 300×500 scene gives
        // 30sp.
        val sceneUnit = minOf(maxWidth.value, maxHeight.value)
        level.decorations.forEach { item ->
            Text(
                item.symbol,
                modifier = Modifier.align(Alignment.TopStart)
                    .offset(maxWidth * item.x - 35.dp, maxHeight * item.y - 35.dp)
                    .size(70.dp),
                fontSize = (item.scale * sceneUnit).sp
            )
        }
        level.spots.forEachIndexed { index, item ->
            val isFound = found.contains(index)
            // Keyed on onSpot and index, so each spot keeps the same click lambda across
            // recompositions until either one changes.
            val spotOnSpot = remember(onSpot, index) { { onSpot(index) } }
            // The 72dp tap circle is centred on the spot's fractional position. For example, on a
            // 400dp-wide scene with x = 0.5, the left edge sits at 200 − 36 = 164dp.
            Box(
                Modifier.align(Alignment.TopStart)
                    .offset(maxWidth * item.x - 36.dp, maxHeight * item.y - 36.dp)
                    .size(72.dp)
                    .background(Color.White.copy(alpha = 0.001f), CircleShape)
                    .border(if (isFound) 4.dp else 0.dp, coral, CircleShape)
                    .clickable(onClick = spotOnSpot),
                contentAlignment = Alignment.Center
            ) {
                // Both variants share one position, so only the symbol differs between the two
                // pictures.
                Text(if (variant) item.changed else item.original, fontSize = (item.scale * sceneUnit).sp)
                if (isFound) Text("✓", Modifier.align(Alignment.TopEnd), color = coral, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

private fun token(symbol: String, x: Float, y: Float, scale: Float) = SpotToken(symbol, x, y, scale)

private fun spot(original: String, changed: String, x: Float, y: Float, scale: Float, hint: String) =
    SpotItem(original, changed, x, y, scale, hint)
