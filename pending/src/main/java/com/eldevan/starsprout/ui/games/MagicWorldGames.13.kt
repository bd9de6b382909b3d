package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mint
import kotlin.math.roundToInt

// Topping tile that is dropped by a tap or by dragging it more than 25 px; it springs back after each drag.
@Composable
private fun DraggableToppingAndroid(title: String, icon: String, selected: Boolean, modifier: Modifier = Modifier, onDrop: () -> Unit) {
    var offset by remember { mutableStateOf(Offset.Zero) }
    // The offset comes before the background, border and input modifiers, so the drawn tile and
    // its touch area move together.
    Column(
        modifier
            .height(52.dp)
            .offset { IntOffset(offset.x.roundToInt(), offset.y.roundToInt()) }
            .background(Color.White.copy(alpha = .9f), RoundedCornerShape(14.dp))
            .border(2.dp, if (selected) mint else Color.White, RoundedCornerShape(14.dp))
            .clickable(onClick = onDrop)
            .pointerInput(Unit) {
                // The drop test uses straight-line distance from rest on release. Dragging by (20,
                // 20) gives about 28.3 px and drops, while (15, 15) gives about 21.2 px and does
                // not. Both end and cancel reset the offset so the tile snaps back.
                detectDragGestures(
                    onDragEnd = {
                        val distance = kotlin.math.hypot(offset.x, offset.y)
                        if (distance > 25f) onDrop()
                        offset = Offset.Zero
                    },
                    onDragCancel = { offset = Offset.Zero },
                ) { change, dragAmount ->
                    change.consume()
                    // The drag is consumed so enclosing gesture handlers do not also act on it.
                    // The offset is in pixels relative to the resting position.
                    offset += dragAmount
                }
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A selected tile shows a mint check mark in place of its icon.
        Text(if (selected) "✓" else icon, color = if (selected) mint else ink, fontSize = 23.sp, fontWeight = FontWeight.ExtraBold)
        Text(title, color = ink, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
    }
}
