package com.eldevan.starsprout.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.Cream
import com.eldevan.starsprout.ui.theme.Ink
import com.eldevan.starsprout.ui.theme.Mango
import com.eldevan.starsprout.ui.theme.SoftInk
import kotlinx.coroutines.delay
import kotlin.math.sin
import kotlin.math.sqrt

@Composable
fun GardenWelcomeScreen(coverImage: ImageBitmap?) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(
                        Color(0xFF402A74),
                        Color(0xFFC47AAA),
                        Color(0xFFFFC569),
                        Color(0xFF7DD2A1)
                    )
                )
            )
    ) {
        val distance = with(LocalDensity.current) { maxWidth.toPx() * maxHeight.toPx() }
        val imageWidth = minOf(maxWidth * 0.94f, maxHeight * 0.70f, 680.dp)
        // Worked example on a 400×800 dp screen: width is min(376, 560, 680) = 376 dp, and height
        // is min(376 / 1.52 ≈ 247, 480) ≈ 247 dp, so the card keeps a 1.52:1 shape unless height
        // is tight.
        val imageHeight = minOf(imageWidth / 1.52f, maxHeight * 0.60f)
        // Although named mistY, this value drives the panel's horizontal offset, from -24 to 18 dp
        // over 3.2 s each way.
        val mistY = rememberInfiniteTransition(label = "welcome-mist").animateFloat(
            initialValue = -24f,
            targetValue = 18f,
            animationSpec = infiniteRepeatable(tween(3_200, easing = FastOutSlowInEasing), RepeatMode.Reverse),
            label = "welcome-mist-y"
        )
        // Card tilt swings between -3.2° and 3.2°.
        val spin = rememberInfiniteTransition(label = "welcome-spin").animateFloat(
            initialValue = -3.2f,
            targetValue = 3.2f,
            animationSpec = infiniteRepeatable(tween(4_600, easing = LinearEasing), RepeatMode.Reverse),
            label = "welcome-rotation"
        )
        // Card scale breathes between 0.985 and 1.04.
        val breathe = rememberInfiniteTransition(label = "welcome-breathe").animateFloat(
            initialValue = 0.985f,
            targetValue = 1.040f,
            animationSpec = infiniteRepeatable(tween(3_600, easing = FastOutSlowInEasing), RepeatMode.Reverse),
            label = "welcome-scale"
        )
        RadialGradient(
            colors = listOf(
                Color(0xFFFFF6C7).copy(alpha = 0.22f),
                Color.Transparent,
                Color(0xFF17123A).copy(alpha = 0.52f),
                Color(0xFF17123A).copy(alpha = 0.93f)
            ),
            distance = distance,
            modifier = Modifier.fillMaxSize()
        )
        // Drawn before the card so the soft panel shows only around its edges.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = (-18).dp, x = mistY.value.dp)
                .size(width = minOf(maxWidth * 0.88f, 760.dp), height = minOf(maxHeight * 0.52f, 620.dp))
                .background(Color.White.copy(alpha = 0.065f), RoundedCornerShape(52.dp))
        )
        // graphicsLayer comes first so the shadow, clip and border scale and tilt with the card.
        // The clip also trims decorations that are offset outside it.
        BoxWithConstraints(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = (-18).dp)
                .size(width = imageWidth, height = imageHeight)
                .graphicsLayer { scaleX = breathe.value; scaleY = breathe.value; rotationZ = spin.value }
                .shadow(34.dp, RoundedCornerShape(38.dp), ambientColor = Color(0xFFECA257), spotColor = Color(0xFFFFD37D))
                .clip(RoundedCornerShape(38.dp))
                .background(Color(0xFFFFE8B9))
                .border(4.dp, Color.White.copy(alpha = 0.70f), RoundedCornerShape(38.dp)),
            contentAlignment = Alignment.Center
        ) {
            // Read before drawing so the decorations are laid out against the card's size, not the
            // screen's.
            val imageSurfaceWidth = maxWidth
            val imageSurfaceHeight = maxHeight
            if (coverImage != null) {
                Image(
                    bitmap = coverImage,
                    contentDescription = "小狐狸和小兔的星芽魔法书",
                    modifier = Modifier.align(Alignment.Center).fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Text("🌱", fontSize = 112.sp)
                    Text("星芽乐园", color = Ink, fontSize = 48.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
            // Drawn after the cover or fallback so the decorations sit on top of it.
            CuteGardenDecorations(imageSurfaceWidth, imageSurfaceHeight)
        }
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 24.dp, vertical = 42.dp)
                .clip(RoundedCornerShape(28.dp))
                .background(Cream.copy(alpha = 0.86f))
                .padding(horizontal = 24.dp, vertical = 13.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("轻触屏幕，盛开一朵花", color = Ink, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
            Text("给小狐狸和小兔一点鼓励吧", color = SoftInk, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun BoxWithConstraintsScope.CuteGardenDecorations(width: Dp, height: Dp) {
    // % binds like *, left to right, so this is (index * 0.041) % 0.84. For index 21, 0.861 wraps
    // to 0.021 and x lands at 0.101 × width. Sizes cycle 24, 29, 34, 39 dp.
    repeat(22) { index ->
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset(
                    x = width * (0.08f + index * 0.041f % 0.84f),
                    y = height * (0.08f + index * 0.073f % 0.82f)
                )
                .size((24 + index % 4 * 5).dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.82f))
        )
    }
    // Adds up to ±22 dp of vertical wave to each sparkle. Glyph sizes run from 14 to 32 sp.
    repeat(34) { index ->
        val wave = sin(index * 0.48f) * 22f
        Text(
            when (index % 4) {
                0 -> "✦"
                1 -> "•"
                2 -> "✨"
                else -> "✦"
            },
            modifier = Modifier.align(Alignment.TopStart).offset(
                x = width * (0.04f + index * 0.027f % 0.92f),
                y = height * (0.06f + index * 0.041f % 0.86f) + wave.dp
            ),
            color = Color.White,
            fontSize = (14 + index % 7 * 3).sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
    // The negative offset and rotation push this leaf past the card edge. The card's clip cuts it
    // off, so only a corner shows.
    Box(
        modifier = Modifier
            .align(Alignment.TopStart)
            .offset((-34).dp, 42.dp)
            .size(width = 132.dp, height = 348.dp)
            .rotate(-18f)
            .background(Color(0xFF71D598).copy(alpha = 0.52f), RoundedCornerShape(96.dp))
    )
    Text("🌸", modifier = Modifier.align(Alignment.TopStart).offset((-6).dp, 18.dp).rotate(-24f), fontSize = 54.sp)
    Text("🌼", modifier = Modifier.align(Alignment.TopStart).offset((height - 58.dp)).rotate(28f), fontSize = 58.sp)
    // Offset by its own approximate width so the right flower stays inside the card's right edge.
    Text("🌸", modifier = Modifier.align(Alignment.TopStart).offset((width - 62.dp), 34.dp).rotate(24f), fontSize = 54.sp)
    Box(
        modifier = Modifier
            .align(Alignment.TopStart)
            .offset(width - 42.dp, 48.dp)
            .size(width = 130.dp, height = 330.dp)
            .rotate(20f)
            .background(Color(0xFF71D598).copy(alpha = 0.52f), RoundedCornerShape(96.dp))
    )
    Text("🌻", modifier = Modifier.align(Alignment.TopStart).offset((width * 0.22f)).rotate(-10f), fontSize = 48.sp)
    Text("🌻", modifier = Modifier.align(Alignment.TopStart).offset((width * 0.78f)).rotate(10f), fontSize = 48.sp)
}

@Composable
fun FairytaleWelcomeScreen(coverImage: ImageBitmap?, onOpen: () -> Unit) {
    var opening by remember { mutableStateOf(false) }
    // Keyed on opening, so this runs again only when opening changes. The 900 ms wait outlasts the
    // 760 ms page turn, so onOpen fires after the halves have finished swinging.
    LaunchedEffect(opening) {
        if (opening) {
            delay(900)
            onOpen()
        }
    }
    // Runs from 0 to 1 once opening is set. Every page-turn layer below reads this value.
    val pageTurn by animateFloatAsState(
        targetValue = if (opening) 1f else 0f,
        animationSpec = tween(760, easing = FastOutSlowInEasing),
        label = "welcome-page-turn"
    )
    val floatingY by rememberInfiniteTransition(label = "start-prompt-floating").animateFloat(
        initialValue = -7f,
        targetValue = 7f,
        animationSpec = infiniteRepeatable(tween(1_050, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "start-prompt-y"
    )
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(Ink)) {
        if (coverImage != null) {
            Image(
                bitmap = coverImage,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().blur(18.dp).graphicsLayer {
                    // Enlarged 10% so the blurred backdrop overfills the screen behind the sharp
                    // cover.
                    scaleX = 1.10f
                    scaleY = 1.10f
                },
                contentScale = ContentScale.Crop,
                alpha = 0.58f
            )
            Image(
                bitmap = coverImage,
                contentDescription = "小狐狸和小兔的星芽魔法书",
                modifier = Modifier.fillMaxSize().graphicsLayer {
                    // At p = 1 the cover is 6% larger and at 52% alpha.
                    val p = pageTurn
                    scaleX = 1f + p * 0.06f
                    scaleY = 1f + p * 0.06f
                    alpha = 1f - p * 0.48f
                },
                contentScale = ContentScale.Fit
            )
        }
        // Evenly spaced stops keep the top half clear. Darkening toward 24% Ink starts at
        // mid-height, behind the prompt.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent, Ink.copy(alpha = 0.24f))))
        )
        // The prompt leaves the tree once opening is true, so a second tap cannot restart the
        // sequence.
        if (!opening) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = maxOf(maxHeight * 0.045f, 18.dp))
                    .graphicsLayer { translationY = floatingY }
                    .clickable { opening = true }
                    .background(Cream.copy(alpha = 0.93f), RoundedCornerShape(26.dp))
                    .border(3.dp, Mango.copy(alpha = 0.92f), RoundedCornerShape(26.dp))
                    .padding(horizontal = 30.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("✨ 进入星芽乐园 ✨", color = Ink, fontSize = 25.sp, fontWeight = FontWeight.ExtraBold)
                Text("轻轻点一下，翻开魔法书", color = SoftInk, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
        if (opening) {
            // Worked example: 700 dp tall gives min(378, 430) = 378 dp.
            val bookHeight = minOf(maxHeight * 0.54f, 430.dp)
            // Two book halves swing open around the spine as the page turn progresses
            Row(
                modifier = Modifier.align(Alignment.Center).fillMaxWidth(0.64f).height(bookHeight),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .graphicsLayer {
                            val p = pageTurn
                            // The pivot is the right edge, the spine. The swing stops at 84°
                            // instead of going edge-on, and alpha drops to 0.45 at the end.
                            rotationY = -84f * p
                            transformOrigin = TransformOrigin(1f, 0.5f)
                            alpha = 1f - p * 0.55f
                        }
                        .background(Cream.copy(alpha = 0.96f), RoundedCornerShape(topStart = 26.dp, bottomStart = 26.dp))
                        .border(2.dp, Mango.copy(alpha = 0.60f), RoundedCornerShape(topStart = 26.dp, bottomStart = 26.dp))
                )
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .graphicsLayer {
                            val p = pageTurn
                            // This is the mirror of the left half: it is hinged at its left edge
                            // and swings the other way.
                            rotationY = 84f * p
                            transformOrigin = TransformOrigin(0f, 0.5f)
                            alpha = 1f - p * 0.55f
                        }
                        .background(Cream.copy(alpha = 0.96f), RoundedCornerShape(topEnd = 26.dp, bottomEnd = 26.dp))
                        .border(2.dp, Mango.copy(alpha = 0.60f), RoundedCornerShape(topEnd = 26.dp, bottomEnd = 26.dp))
                )
            }
            Text(
                "✦ 魔法书正在打开 ✦",
                modifier = Modifier.align(Alignment.Center).graphicsLayer { alpha = 1f - pageTurn },
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}

/** A full-size radial wash whose radius is the square root of distance, centred on the box. */
@Composable
private fun RadialGradient(colors: List<Color>, distance: Float, modifier: Modifier = Modifier) {
    Box(modifier.background(Brush.radialGradient(colors, radius = sqrt(distance))))
}
