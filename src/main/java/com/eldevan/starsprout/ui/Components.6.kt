package com.eldevan.starsprout.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.ProgressStore
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango

@Composable
fun RewardBar(store: ProgressStore) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        RewardPill("🪙", store.coins.toString())
        // The streak shows as the count followed by the day unit, e.g. "3 天".
        RewardPill("🔥", "${store.streak} 天")
    }
}

@Composable
private fun RewardPill(emoji: String, text: String) {
    // Background is applied before padding, so the padding falls inside the translucent pill
    // rather than around it.
    Row(
        modifier = Modifier.background(Color.White.copy(alpha = 0.88f), CircleShape).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Text(emoji)
        Text(text, color = ink, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun Mascot(size: Int = 82) {
    Box(
        modifier = Modifier.size(size.dp).background(Brush.verticalGradient(listOf(mango.copy(alpha = .42f), Color.White)), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // Glyph size tracks the circle at 0.58 of its diameter, so the default 82 gives about
        // 47.6sp. Unlike the dp circle, sp also follows the user's font scale.
        Text("🦊", fontSize = (size * 0.58).sp)
    }
}
