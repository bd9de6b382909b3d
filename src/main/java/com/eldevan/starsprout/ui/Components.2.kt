package com.eldevan.starsprout.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.R
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.softInk

@Composable
fun MagicHallHero(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The bitmap is decoded once per context instead of on every recomposition. A different
    // context decodes it again.
    val hallImage = remember(context) {
        BitmapFactory.decodeResource(context.resources, R.drawable.storybook_magic_lobby).asImageBitmap()
    }
    val heroShape = RoundedCornerShape(34.dp)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(276.dp)
            .shadow(16.dp, heroShape, spotColor = ink.copy(alpha = 0.28f))
            .clip(heroShape)
            .border(3.dp, mango.copy(alpha = 0.78f), heroShape),
        contentAlignment = Alignment.TopStart,
    ) {
        // Crop fills the whole 276dp-high box, and the clip above trims any overflow.
        Image(
            bitmap = hallImage,
            contentDescription = "小狐狸和小兔的魔法学习大厅",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Box draws later children on top, so this gradient sits over the image. It is faint at
        // the top, clear in the middle and darkest (34% ink) at the bottom.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Black.copy(alpha = 0.04f), Color.Transparent, ink.copy(alpha = 0.34f)),
                    ),
                ),
        )
        Row(
            Modifier
                .fillMaxSize()
                .padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // A near-opaque white panel keeps the title readable over any part of the image.
            Column(
                modifier = Modifier
                    .background(Color.White.copy(alpha = 0.92f), RoundedCornerShape(20.dp))
                    .border(2.dp, mango.copy(alpha = 0.78f), RoundedCornerShape(20.dp))
                    .padding(horizontal = 13.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "✦ 星芽魔法大厅",
                    color = ink,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 20.sp,
                )
                Text(
                    "小狐狸和小兔在等你！",
                    color = softInk,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
