package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.purple

// Wardrobe strip: a title above a horizontally scrolling row of selectable option tiles.
@Composable
private fun WardrobeStrip(title: String, options: List<String>, selected: String, onSelect: (String) -> Unit) {
  Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(7.dp)) {
    Text(title, color = ink, fontSize = 17.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold)
    // Fixed-size tiles scroll sideways rather than wrap, and the remembered scroll position
    // survives recomposition; an empty list leaves only the title.
    androidx.compose.foundation.layout.Row(
      modifier = Modifier.horizontalScroll(androidx.compose.foundation.rememberScrollState()),
      horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // Selection is by string equality, so duplicate options all highlight together, and an empty
      // option gets the placeholder glyph instead of a blank tile but still reports the empty
      // string to onSelect.
      options.forEach { option ->
        androidx.compose.foundation.layout.Box(
          modifier = Modifier
            .size(61.dp, 57.dp)
            .background(if (selected == option) mango.copy(alpha = 0.68f) else Color.White.copy(alpha = 0.88f), RoundedCornerShape(18.dp))
            .border(if (selected == option) 3.dp else 1.dp, if (selected == option) coral else purple.copy(alpha = 0.16f), RoundedCornerShape(18.dp))
            .clickable { onSelect(option) },
          contentAlignment = Alignment.Center,
        ) { Text(option.ifEmpty { "无" }, color = ink, fontSize = 31.sp) }
      }
    }
  }
}
