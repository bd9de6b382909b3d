package com.eldevan.starsprout.ui

import android.graphics.BitmapFactory
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import com.eldevan.starsprout.R
import com.eldevan.starsprout.ui.theme.ink
import kotlinx.coroutines.delay

@Composable
fun FairytaleWelcomeScreen(onOpen: () -> Unit) {
    val context = LocalContext.current
    // Keyed on context, so the asset is decoded once per context. A missing or undecodable asset
    // becomes null instead of crashing.
    val cover = remember(context) {
        runCatching {
            context.assets.open("storybook_welcome_cover.png").use { stream ->
                BitmapFactory.decodeStream(stream).asImageBitmap()
            }
        }.getOrNull()
    }
    var opening by remember { mutableStateOf(false) }
    val pageTurn by animateFloatAsState(
        targetValue = if (opening) 1f else 0f,
        animationSpec = tween(durationMillis = 880, easing = FastOutSlowInEasing),
        label = "open magic book"
    )
    val titleFloat = rememberInfiniteTransition(label = "floating welcome")
    val floatingY by titleFloat.animateFloat(
        initialValue = -5f,
        targetValue = 7f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1350, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "welcome title float"
    )
    // Keyed on opening, so this runs once per tap. The 900 ms wait outlasts the 880 ms page turn,
    // so onOpen fires only after the book has visibly opened. If the screen leaves composition
    // first, the effect is cancelled and onOpen is never called.
    LaunchedEffect(opening) {
        if (opening) {
            delay(900)
            onOpen()
        }
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(ink)
    ) {
        val width = maxWidth
        val height = maxHeight
        // Example: a 400 × 800 dp screen gives bookWidth = min(380, 448) = 380 dp and bookHeight =
        // min(480, 539.6) = 480 dp.
        val bookWidth = min(width * 0.95f, 448.dp)
        val bookHeight = min(height * 0.60f, bookWidth * 1.42f)
        val startCardWidth = min(width * 0.83f, 360.dp)
        val startCardHeight = startCardWidth * 0.30f
        val titleWidth = min(width * 0.82f, 330.dp)
        val titleHeight = titleWidth * 0.62f
        val openProgress = pageTurn

        // The label return ends the whole box content, so if the cover failed to load only the ink
        // background is drawn. It also smart-casts cover to non-null for the page image below.
        Image(
            bitmap = cover ?: return@BoxWithConstraints,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )

        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(top = 30.dp, start = 22.dp, end = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.starsprout_hero),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.size(125.dp)
            )
            Image(
                painter = painterResource(R.drawable.starsprout_title_logo),
                contentDescription = "星苗 StarSprout",
                contentScale = ContentScale.FillBounds,
                modifier = Modifier
                    .size(width = titleWidth, height = titleHeight)
                    .offset(y = floatingY.dp)
            )
            Text(
                "陪伴孩子的成长星河",
                color = Color.White,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
        }

        Box(
            modifier = Modifier
                .width(bookWidth)
                .height(bookHeight)
                .align(Alignment.BottomCenter)
                .padding(horizontal = 24.dp)
                .clipToBounds()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // Scaled by density so the 3D perspective looks the same on every screen
                        // density.
                        cameraDistance = 32f * density
                        // Fully open gives 24° rotation, 0.90 × 0.97 scale, and a shadow of 38 ×
                        // 0.55 = 20.9 dp.
                        rotationY = 24f * openProgress
                        scaleX = 1f - openProgress * 0.10f
                        scaleY = 1f - openProgress * 0.03f
                        shadowElevation = 38.dp.toPx() * (1f - openProgress * 0.45f)
                    }
            ) {
                Image(
                    bitmap = cover,
                    contentDescription = "打开星苗之书，开始成长故事",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }
            // The tap target sits at fixed fractions of the book box, so it scales with the book.
            // With a 380 × 480 dp book, it is offset 20.1 dp across and 352.3 dp down.
            Box(
                modifier = Modifier
                    .offset(
                        x = bookWidth * 0.053f,
                        y = bookHeight * 0.734f
                    )
                    .size(
                        width = startCardWidth,
                        height = startCardHeight
                    )
                    .clickable(enabled = !opening) { opening = true }
            )
        }
    }
}
