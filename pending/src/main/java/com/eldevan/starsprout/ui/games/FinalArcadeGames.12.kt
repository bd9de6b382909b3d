package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.Ink
import com.eldevan.starsprout.ui.theme.Mango

// Tappable storybook cover card: optional full-page art, a darkening gradient,
// the title with a hint line, a golden spine on the left and a white frame.
@Composable
private fun StorybookCover(title: String, coverArtKey: String?, english: Boolean, onOpen: () -> Unit) {
    // Modifier order matters here. Padding leaves room for the shadow, and the shadow comes before
    // clip so it is not cut off. Clip then precedes background and clickable so the fill and touch
    // ripple stay inside the rounded corners.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(6.dp)
            .shadow(18.dp, RoundedCornerShape(36.dp), spotColor = Ink.copy(alpha = 0.32f))
            .clip(RoundedCornerShape(36.dp))
            .background(Mango.copy(alpha = 0.6f))
            .clickable(onClick = onOpen)
    ) {
        // Box draws children in order, so the art sits lowest. With a null key, the Mango fill
        // shows instead.
        coverArtKey?.let { FullPageStoryArt(it, Modifier.matchParentSize()) }
        // The gradient is clear at the top and 84% black at the bottom, which keeps the white text
        // readable over any art.
        Box(
            Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Black.copy(alpha = 0.1f), Color.Black.copy(alpha = 0.84f))
                    )
                )
        )
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 28.dp, vertical = 25.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("✦  ✦  ✦", color = Mango, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            // The non-English title uses 38sp instead of 32sp.
            Text(
                title,
                color = Color.White,
                fontSize = if (english) 32.sp else 38.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(8.dp))
            Text(
                if (english) "☝ Tap the cover or swipe to open" else "☝ 点击封面或向左滑动翻开",
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Book spine along the left edge
        Box(
            Modifier
                .align(Alignment.CenterStart)
                .width(14.dp)
                .fillMaxHeight(0.94f)
                .background(Brush.verticalGradient(listOf(Mango, Color.White.copy(alpha = 0.78f), Mango)))
        )
        // The frame is drawn last so it stays on top of the art and the spine.
        Box(
            Modifier
                .matchParentSize()
                .border(5.dp, Color.White.copy(alpha = 0.86f), RoundedCornerShape(36.dp))
        )
    }
}
