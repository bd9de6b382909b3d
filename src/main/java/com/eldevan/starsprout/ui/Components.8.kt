package com.eldevan.starsprout.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk

@Composable
fun PrimaryButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // heightIn sets only a minimum, so longer text can grow the button.
    Button(onClick = onClick, modifier = modifier.heightIn(min = 60.dp), shape = RoundedCornerShape(24.dp), colors = ButtonDefaults.buttonColors(containerColor = purple)) { Text(text, fontSize = 17.sp, fontWeight = FontWeight.Bold) }
}

@Composable
fun StarRow(stars: Int, size: Int = 28) {
    // Always draws three slots, filled while the index is below stars: 2 gives two filled and one
    // outline, anything above 3 fills all, zero or negative leaves all outlined.
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) { repeat(3) { i -> val s = if (i < stars) "⭐️" else "☆"; Text(s, color = if (i < stars) mango else softInk.copy(alpha=.30f), fontSize = size.sp) } }
}

@Composable
fun Feedback(text: String, modifier: Modifier = Modifier, good: Boolean = true) {
    // The same flag picks the tint, prefix and text color, so good and hint states stay visually
    // consistent.
    val bg = (if (good) mint else mango).copy(alpha = .17f)
    val s = (if (good) "✓  " else "💡  ") + text
    Text(s, modifier = modifier.background(bg, CircleShape).padding(horizontal = 16.dp, vertical = 10.dp), color = Color(if (good) 0xFF23865D else 0xFFA66D0F), fontWeight = FontWeight.Bold)
}
