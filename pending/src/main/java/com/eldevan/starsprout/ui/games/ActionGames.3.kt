package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.SoftInk

// Metric card: a value with a label beside it.
@Composable
private fun ActionMetric(value: String, label: String, color: Color, modifier: Modifier = Modifier) {
    // Background is applied before padding, so the white fill also covers the 12dp vertical
    // padding. The caller's modifier goes first, so its size bounds the card.
    Row(
        modifier
            .background(Color.White.copy(alpha = 0.92f), RoundedCornerShape(18.dp))
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Bottom
    ) {
        // Alignment.Bottom lines up the bottom edges of this 27sp value and the 12sp label, not
        // their text baselines.
        Text(value, color = color, fontSize = 27.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(4.dp))
        Text(label, color = SoftInk, fontSize = 12.sp)
    }
}
