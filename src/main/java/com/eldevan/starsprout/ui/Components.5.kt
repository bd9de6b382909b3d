package com.eldevan.starsprout.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.eldevan.starsprout.R
import com.eldevan.starsprout.ui.theme.Ink
import com.eldevan.starsprout.ui.theme.Mango

// This file holds part of the Components.kt top-level declarations. The part shown
// draws the storybook game stage, a full-size background image (left out in immersive
// mode) with content on top that is padded unless immersive, and provides the kidCard
// modifier that adds a shadow, a tinted background and a border around content.

@Composable
fun StorybookGameStage(
    modifier: Modifier = Modifier,
    immersive: Boolean = false,
    content: @Composable BoxScope.() -> Unit,
) {
    val context = LocalContext.current
    // Keyed on context so the resource is decoded once per context instead of on every
    // recomposition.
    val stage = remember(context) {
        BitmapFactory
            .decodeResource(context.resources, R.drawable.storybook_game_stage)
            .asImageBitmap()
    }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        if (!immersive) {
            Image(
                bitmap = stage,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // Declared after the image so it draws on top; padding applies only when not immersive,
        // letting immersive content reach the edges.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(if (!immersive) Modifier.padding(horizontal = 32.dp, vertical = 20.dp) else Modifier),
            contentAlignment = Alignment.TopStart,
            content = content,
        )
    }
}

/**
 * Order matters: shadow, fill and border come before padding so they wrap the padded area, and the
 * padding then insets the content inside the border. All three use the same 30.dp shape so their
 * outlines match.
 */
fun Modifier.kidCard(padding: Dp = 18.dp): Modifier = this
    .shadow(14.dp, RoundedCornerShape(30.dp), ambientColor = Ink.copy(alpha = 0.10f), spotColor = Ink.copy(alpha = 0.10f))
    .background(Color.White.copy(alpha = 0.90f), RoundedCornerShape(30.dp))
    .border(2.dp, Mango.copy(alpha = 0.30f), RoundedCornerShape(30.dp))
    .padding(padding)
