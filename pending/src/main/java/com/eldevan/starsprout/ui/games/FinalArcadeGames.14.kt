package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango

// Storybook end screen: the full-page cover art, the title, and the button that lets the
// reader choose another book.
@Composable
private fun StorybookEndPage(
    title: String,
    coverArtKey: String?,
    english: Boolean,
    chooseAnother: () -> Unit
) {
    Box(Modifier.fillMaxSize().padding(6.dp).clip(RoundedCornerShape(36.dp)).background(ink)) {
        // With no cover key, only the ink background shows under the scrim.
        if (coverArtKey != null) FullPageStoryArt(coverArtKey, Modifier.matchParentSize())
        // Scrim at 58% black sits over the art so the white title and mango label stay readable on
        // any cover.
        Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = .58f)))

        Column(
            Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("✦  ✦  ✦", color = mango, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
            Text(
                title,
                color = Color.White,
                fontSize = 41.sp,
                fontWeight = FontWeight.ExtraBold
            )
            // Clickable comes before padding, so the whole padded pill is the tap target.
            Box(
                Modifier.background(mango, RoundedCornerShape(20.dp))
                    .clickable(onClick = chooseAnother)
                    .padding(horizontal = 26.dp, vertical = 15.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    if (english) "▣  Choose another book" else "▣  再选一本绘本",
                    color = ink,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }

        // Drawn last so the border sits above art and scrim; its 36dp radius matches the clip so
        // the stroke follows the rounded corners.
        Box(
            Modifier.matchParentSize().border(
                5.dp,
                Color.White.copy(alpha = .88f),
                RoundedCornerShape(36.dp)
            )
        )
    }
}
