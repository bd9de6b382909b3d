package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango

private fun storybookShelfSelect(onSelect: (Int) -> Unit, index: Int) = onSelect(index)

@Composable
private fun StorybookShelfCard(
  title: String,
  coverArtKey: String?,
  english: Boolean,
  onOpen: () -> Unit,
) {
  Box(
    modifier = Modifier
      .width(220.dp)
      .height(220.dp)
      .shadow(13.dp, RoundedCornerShape(27.dp), spotColor = ink.copy(alpha = 0.30f))
      .clip(RoundedCornerShape(27.dp))
      .background(mango.copy(alpha = 0.62f))
      .clickable(onClick = onOpen),
  ) {
    // With a null key no art is drawn and the mango background shows through.
    if (coverArtKey != null) {
      FullPageStoryArt(coverArtKey, Modifier.matchParentSize())
    }
    // Placed after the art so the gradient darkens its lower part, which keeps the white title
    // readable.
    Box(
      Modifier
        .matchParentSize()
        .background(
          Brush.verticalGradient(
            listOf(
              Color.Transparent,
              Color.Black.copy(alpha = 0.12f),
              Color.Black.copy(alpha = 0.86f),
            ),
          ),
        ),
    )
    // Centred at the start, 91% of the card height, so a gap is left above and below.
    Box(
      Modifier
        .align(Alignment.CenterStart)
        .width(9.dp)
        .fillMaxHeight(0.91f)
        .background(
          Brush.verticalGradient(
            listOf(mango, Color.White.copy(alpha = 0.78f), mango),
          ),
        ),
    )
    Column(
      Modifier
        .align(Alignment.BottomStart)
        .padding(16.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        title,
        color = Color.White,
        fontSize = if (english) 17.sp else 20.sp,
        fontWeight = FontWeight.ExtraBold,
        lineHeight = 23.sp,
        maxLines = 2,
      )
      Spacer(Modifier.height(5.dp))
      Text(
        if (english) "▣ Open" else "▣ 打开绘本",
        color = mango,
        fontSize = 13.sp,
        fontWeight = FontWeight.ExtraBold,
      )
    }
    // Drawn last so the border sits on top of the art and the gradient. matchParentSize keeps it
    // from changing the 220dp card size.
    Box(
      Modifier
        .matchParentSize()
        .border(4.dp, mango.copy(alpha = 0.94f), RoundedCornerShape(27.dp)),
    )
  }
}
