package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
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
import com.eldevan.starsprout.ui.theme.cream
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango

// One storybook page: full-page art, caption sentences with speak buttons, and a page counter.
@Composable
private fun StorybookSpread(
    page: FinalChoiceRound,
    pageNumber: Int,
    pageCount: Int,
    english: Boolean,
    onSpeak: (String) -> Unit
) {
    // Shadow comes before clip: clipping first would cut the shadow away. The clip then rounds the
    // cream background to the same 36dp corners.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 10.dp, vertical = 7.dp)
            .shadow(18.dp, RoundedCornerShape(36.dp), spotColor = ink.copy(alpha = 0.24f))
            .clip(RoundedCornerShape(36.dp))
            .background(cream)
    ) {
        // With no artKey only the cream background shows. matchParentSize lets the art fill the
        // page without setting the page's size.
        page.artKey?.let { FullPageStoryArt(it, Modifier.matchParentSize()) }
        // Darken the bottom so the white caption stays readable over the art.
        Box(
            Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Transparent, Color.Black.copy(alpha = 0.78f))
                    )
                )
        )
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 27.dp, vertical = 23.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            // The weighted column only gets the width left after the page counter is measured.
            // Long captions wrap instead of pushing the counter off the page.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                storybookSentences(page.caption, english).forEach { sentence ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The weight leaves the fixed 39dp speak button its room on every line.
                        // Non-English text uses a larger size and line height.
                        Text(
                            sentence,
                            modifier = Modifier.weight(1f),
                            color = Color.White,
                            fontSize = if (english) 22.sp else 27.sp,
                            fontWeight = FontWeight.ExtraBold,
                            lineHeight = if (english) 29.sp else 35.sp
                        )
                        Spacer(Modifier.width(8.dp))
                        // Each button speaks only its own sentence, not the whole caption.
                        Box(
                            modifier = Modifier
                                .size(39.dp)
                                .background(mango, CircleShape)
                                .clickable { onSpeak(sentence) },
                            contentAlignment = Alignment.Center
                        ) { Text("\ud83d\udd0a", fontSize = 16.sp) }
                    }
                }
            }
            Spacer(Modifier.width(14.dp))
            // Both numbers are shown as given, so the caller decides where counting starts.
            Text(
                "$pageNumber / $pageCount",
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.44f), RoundedCornerShape(40.dp))
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
        // Book spine along the left edge.
        Box(
            Modifier
                .align(Alignment.CenterStart)
                .width(12.dp)
                .fillMaxHeight(0.94f)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            ink.copy(alpha = 0.48f),
                            Color.White.copy(alpha = 0.5f),
                            ink.copy(alpha = 0.28f)
                        )
                    )
                )
        )
        // Drawn last so the frame sits over the art, the gradient and the spine. Its 36dp radius
        // matches the clip, so the border follows the rounded corners.
        Box(
            Modifier
                .matchParentSize()
                .border(5.dp, Color.White.copy(alpha = 0.88f), RoundedCornerShape(36.dp))
        )
    }
}
