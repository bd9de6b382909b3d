package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// A composable button that shows an icon, a title and a detail line
// inside a rounded, bordered, clickable column.
@Composable
private fun StoryLanguageButton(icon: String, title: String, detail: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
    // Modifier order matters: the caller's modifier comes first so its size applies outside the
    // fill. Background, border and click target all precede padding, so the whole padded area is
    // tappable. Both use the same 23.dp shape, keeping the border on the fill's edge.
    Column(modifier.background(color, RoundedCornerShape(23.dp)).border(3.dp, Color.White.copy(.84f), RoundedCornerShape(23.dp)).clickable(onClick = onClick).padding(vertical = 17.dp), verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(icon, color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
        Text(title, color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold)
        // The detail line reuses the border's 0.84 alpha white, so it reads dimmer than the title.
        Text(detail, color = Color.White.copy(.84f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
