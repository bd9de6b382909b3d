/*
 * Shared Compose building blocks for a children's app: picture backgrounds, three welcome screens,
 * a game stage, game cards, buttons, reward pills, star rows and feedback chips. Bitmaps are
 * decoded with BitmapFactory and held in remember keyed on the context, so they are decoded again
 * only when that context changes. The two FairytaleWelcomeScreen overloads work the same way. A
 * tap sets a local opening flag, animateFloatAsState turns that flag into a 0-to-1 page-turn value
 * that graphicsLayer blocks read, and a LaunchedEffect keyed on the flag calls onOpen 900 ms
 * later. categoryColors supplies the per-category gradient whose first colour fills each GameCard
 * behind its cover art.
 */
package com.eldevan.starsprout.ui

import android.graphics.BitmapFactory
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.R
import com.eldevan.starsprout.data.GameCategory
import com.eldevan.starsprout.data.GameDefinition
import com.eldevan.starsprout.data.ProgressStore
import com.eldevan.starsprout.ui.theme.Coral
import com.eldevan.starsprout.ui.theme.Cream
import com.eldevan.starsprout.ui.theme.Ink
import com.eldevan.starsprout.ui.theme.Mango
import com.eldevan.starsprout.ui.theme.Mint
import com.eldevan.starsprout.ui.theme.Purple
import com.eldevan.starsprout.ui.theme.Sky
import com.eldevan.starsprout.ui.theme.SoftInk
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.softInk
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.delay

// Two-colour gradient palette for each game category.
fun categoryColors(category: GameCategory): List<Color> = when (category) {
    // This when has no else branch, so it must cover every GameCategory entry; adding a category
    // will not compile until it gets a colour pair here.
    GameCategory.LEARNING -> listOf(Color(0xFF4A99F5), Sky)
    GameCategory.STORYBOOKS -> listOf(Coral, Mango)
    GameCategory.MEMORY_THINKING -> listOf(Mint, Color(0xFF8F6BE6))
    GameCategory.DRESS_UP -> listOf(Color(0xFFFA6E9F), Mango)
    GameCategory.VIDEO_SCIENCE -> listOf(Color(0xFF33B3AD), Sky)
}

@Composable
fun AppBackground(content: @Composable BoxScope.() -> Unit) {
    val context = LocalContext.current
    // The backdrop asset is optional; any failure to load it leaves just the gradient.
    val pictureBookBackdrop = remember(context) {
        runCatching {
            context.assets.open("storybook_app_background.png").use { BitmapFactory.decodeStream(it).asImageBitmap() }
        }.getOrNull()
    }

    // Children are drawn in order, so the gradient is at the bottom, then the optional backdrop,
    // then the two sparkles, and the caller's content last, on top of everything.
    Box(
        modifier = Modifier.fillMaxSize().background(
            Brush.linearGradient(listOf(Color(0xFFF3FAFF), Color(0xFFFFF9E9)))
        ),
        contentAlignment = Alignment.TopStart
    ) {
        // The image is drawn only when decoding succeeded; it is drawn at 86% opacity so a little
        // of the gradient shows through.
        pictureBookBackdrop?.let { backdrop ->
            Image(
                bitmap = backdrop,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = 0.86f
            )
        }
        Text(
            text = "✦",
            modifier = Modifier.align(Alignment.TopEnd).padding(top = 112.dp, end = 26.dp),
            color = Mango.copy(alpha = 0.64f),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "✧",
            modifier = Modifier.align(Alignment.TopStart).padding(start = 22.dp, top = 170.dp),
            color = Purple.copy(alpha = 0.50f),
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold
        )
        // Runs in the outer Box's BoxScope, so callers can align their content against the full
        // screen.
        content()
    }
}

@Composable
fun FairytaleWorldBackground(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Decoded once per context. There is no runCatching here, unlike AppBackground, so the
    // drawable must exist and decode.
    val world = remember(context) {
        BitmapFactory.decodeResource(context.resources, R.drawable.storybook_playground_world).asImageBitmap()
    }
    Image(
        bitmap = world,
        contentDescription = null,
        modifier = modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}

@Composable
fun MagicLobbyBackground(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // This decodes the same drawable as MagicHallHero, but each composable keeps its own
    // remembered copy.
    val hall = remember(context) {
        BitmapFactory.decodeResource(context.resources, R.drawable.storybook_magic_lobby).asImageBitmap()
    }
    Image(
        bitmap = hall,
        contentDescription = "小狐狸和小兔的星芽魔法大厅",
        modifier = modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}

@Composable
fun MagicHallHero(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val hallImage = remember(context) {
        BitmapFactory.decodeResource(context.resources, R.drawable.storybook_magic_lobby).asImageBitmap()
    }
    val heroShape = RoundedCornerShape(34.dp)
    // shadow comes before clip so the shadow draws outside the rounded shape, and border comes
    // after clip so the 3 dp edge sits inside the clipped area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(276.dp)
            .shadow(16.dp, heroShape, spotColor = ink.copy(alpha = 0.28f))
            .clip(heroShape)
            .border(3.dp, mango.copy(alpha = 0.78f), heroShape),
        contentAlignment = Alignment.TopStart,
    ) {
        Image(
            bitmap = hallImage,
            contentDescription = "小狐狸和小兔的魔法学习大厅",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // The vertical gradient runs from an almost clear top to a 34% ink tint at the bottom,
        // darkening the lower part of the picture.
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
            // The title sits on a 92% white panel so it stays readable over any part of the hall
            // image.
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

@Composable
fun FairytaleWelcomeScreen(onOpen: () -> Unit) {
    val context = LocalContext.current
    val cover = remember(context) {
        runCatching {
            context.assets.open("storybook_welcome_cover.png").use { stream ->
                BitmapFactory.decodeStream(stream).asImageBitmap()
            }
        }.getOrNull()
    }
    // Becomes true on the first tap and never goes back to false. The page-turn animation, the
    // LaunchedEffect and the clickable's enabled flag all read it.
    var opening by remember { mutableStateOf(false) }
    // Animates from 0 to 1 over 880 ms once opening is true. The 900 ms delay below is slightly
    // longer, so onOpen fires only after the turn has finished.
    val pageTurn by animateFloatAsState(
        targetValue = if (opening) 1f else 0f,
        animationSpec = tween(durationMillis = 880, easing = FastOutSlowInEasing),
        label = "open magic book"
    )
    val titleFloat = rememberInfiniteTransition(label = "floating welcome")
    // Oscillates between -5 and 7 and back, 1.35 s each way. It is applied as a dp offset on the
    // title logo.
    val floatingY by titleFloat.animateFloat(
        initialValue = -5f,
        targetValue = 7f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1350, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "welcome title float"
    )
    // Keyed on opening, so the effect restarts when the flag flips. The first run, while opening
    // is false, does nothing.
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
        // Sizes are taken from the screen but capped. For example, a 400×800 dp screen gives a
        // book of min(380, 448) = 380 dp wide and min(480, 380×1.42 = 539.6) = 480 dp high.
        val bookWidth = min(width * 0.95f, 448.dp)
        val bookHeight = min(height * 0.60f, bookWidth * 1.42f)
        // On the same 400 dp width, the tap card is min(332, 360) = 332 dp wide and 99.6 dp high,
        // and the title is min(328, 330) = 328 dp wide and about 203 dp high.
        val startCardWidth = min(width * 0.83f, 360.dp)
        val startCardHeight = startCardWidth * 0.30f
        val titleWidth = min(width * 0.82f, 330.dp)
        val titleHeight = titleWidth * 0.62f
        val openProgress = pageTurn

        // With no cover, the lambda returns here, so only the ink background shows and none of the
        // title, book or tap area below is composed.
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
            // FillBounds stretches the logo to exactly titleWidth × titleHeight, and the offset
            // moves it by floatingY dp each frame.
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

        // The 24 dp horizontal padding comes before clipToBounds, so the tilted cover is clipped
        // to the padded inner area, not the full book width.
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
                        // Camera distance is scaled by density so the 3D tilt looks alike on all
                        // screen densities.
                        cameraDistance = 32f * density
                        // At openProgress 0.5, the cover turns 12°, scales to 0.95 wide and 0.985
                        // high, and its shadow drops from 38 dp to 29.45 dp (converted to px).
                        rotationY = 24f * openProgress
                        scaleX = 1f - openProgress * 0.10f
                        scaleY = 1f - openProgress * 0.03f
                        shadowElevation = 38.dp.toPx() * (1f - openProgress * 0.45f)
                    }
            ) {
                // cover is known to be non-null here, because the elvis return above already left
                // the lambda when it was null.
                Image(
                    bitmap = cover,
                    contentDescription = "打开星苗之书，开始成长故事",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }
            // This is an invisible hit area with no background, placed over the cover art. On the
            // 380×480 dp book it sits about 20.1 dp from the left and 352.3 dp down. It is
            // disabled once opening is true, so more taps cannot start the effect again.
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
        // The area is in pixels, so the gradient radius sqrt(area) is the geometric mean of the
        // two sides. For example, 1080×2400 px gives a radius of about 1610 px.
        val area = with(LocalDensity.current) { maxWidth.toPx() * maxHeight.toPx() }
        // For a 400×800 dp screen, the width is min(376, 560, 680) = 376 dp and the height is
        // min(376/1.52 ≈ 247.4, 480) = 247.4 dp.
        val imageWidth = minOf(maxWidth * 0.94f, maxHeight * 0.70f, 680.dp)
        val imageHeight = minOf(imageWidth / 1.52f, maxHeight * 0.60f)
        // Drives the panel's horizontal offset, from -24 to 18 dp over 3.2 s each way.
        val mistX = rememberInfiniteTransition(label = "welcome-mist").animateFloat(
            initialValue = -24f,
            targetValue = 18f,
            animationSpec = infiniteRepeatable(tween(3_200, easing = FastOutSlowInEasing), RepeatMode.Reverse),
            label = "welcome-mist-x"
        )
        // Rocks the image panel between -3.2° and 3.2°, with linear timing of 4.6 s each way.
        val spin = rememberInfiniteTransition(label = "welcome-spin").animateFloat(
            initialValue = -3.2f,
            targetValue = 3.2f,
            animationSpec = infiniteRepeatable(tween(4_600, easing = LinearEasing), RepeatMode.Reverse),
            label = "welcome-rotation"
        )
        // Scales the panel between 0.985 and 1.04 over 3.6 s each way, so it gently grows and
        // shrinks.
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
            area = area,
            modifier = Modifier.fillMaxSize()
        )
        // A faint white panel, 88% of the width (at most 760 dp) and 52% of the height (at most
        // 620 dp). It drifts sideways behind the image with mistX.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = (-18).dp, x = mistX.value.dp)
                .size(width = minOf(maxWidth * 0.88f, 760.dp), height = minOf(maxHeight * 0.52f, 620.dp))
                .background(Color.White.copy(alpha = 0.065f), RoundedCornerShape(52.dp))
        )
        // graphicsLayer comes first, so the breathing scale and the rotation also move the shadow,
        // clip and border. Because breathe and spin are read inside the layer block, each frame
        // only redraws the layer.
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
            // These are this panel's own constraints, not the screen's, so the decorations are
            // placed relative to the image surface.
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
            // Drawn after the image or fallback, so the decorations sit on top. They are cut off
            // at the panel's rounded clip.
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
    // Kotlin gives * and % the same precedence and groups them left to right, so the x factor is
    // (index×0.041) mod 0.84. It wraps only at index 21: 0.861 mod 0.84 = 0.021, giving 0.101.
    // Circle sizes cycle from 24 to 39 dp as (index mod 4)×5 is added.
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
    // Each star is nudged up or down by up to 22 dp following a sine of its index. Font sizes
    // cycle from 14 to 32 sp in steps of 3.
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
    // A rotated translucent green leaf that starts 34 dp past the left edge, so part of it is
    // clipped off the panel.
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
    // The flower and leaf below are placed relative to width, so they track the right edge of the
    // panel.
    Text("🌸", modifier = Modifier.align(Alignment.TopStart).offset((width - 62.dp), 34.dp).rotate(24f), fontSize = 54.sp)
    Box(
        modifier = Modifier
            .align(Alignment.TopStart)
            .offset(width - 42.dp, 48.dp)
            .size(width = 130.dp, height = 330.dp)
            .rotate(20f)
            .background(Color(0xFF71D598).copy(alpha = 0.52f), RoundedCornerShape(96.dp))
    )
    // Only x is given, so both sunflowers sit on the top edge, at 22% and 78% of the width.
    Text("🌻", modifier = Modifier.align(Alignment.TopStart).offset((width * 0.22f)).rotate(-10f), fontSize = 48.sp)
    Text("🌻", modifier = Modifier.align(Alignment.TopStart).offset((width * 0.78f)).rotate(10f), fontSize = 48.sp)
}

@Composable
fun FairytaleWelcomeScreen(coverImage: ImageBitmap?, onOpen: () -> Unit) {
    var opening by remember { mutableStateOf(false) }
    LaunchedEffect(opening) {
        if (opening) {
            delay(900)
            onOpen()
        }
    }
    // Runs for 760 ms, well inside the 900 ms delay before onOpen.
    val pageTurn by animateFloatAsState(
        targetValue = if (opening) 1f else 0f,
        animationSpec = tween(760, easing = FastOutSlowInEasing),
        label = "welcome-page-turn"
    )
    // Oscillates between -7 and 7 over 1.05 s each way. It is used as translationY, which
    // graphicsLayer takes in pixels, not dp.
    val floatingY by rememberInfiniteTransition(label = "start-prompt-floating").animateFloat(
        initialValue = -7f,
        targetValue = 7f,
        animationSpec = infiniteRepeatable(tween(1_050, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "start-prompt-y"
    )
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(Ink)) {
        if (coverImage != null) {
            // This blurred, cropped copy fills the whole screen, so the margins left by the Fit
            // image on top show a soft version of the cover instead of plain ink.
            Image(
                bitmap = coverImage,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().blur(18.dp).graphicsLayer {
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
                    // At p = 0.5, the sharp cover scales to 1.03 and fades to 0.76 alpha. At p = 1
                    // it reaches 1.06 and 0.52.
                    val p = pageTurn
                    scaleX = 1f + p * 0.06f
                    scaleY = 1f + p * 0.06f
                    alpha = 1f - p * 0.48f
                },
                contentScale = ContentScale.Fit
            )
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent, Ink.copy(alpha = 0.24f))))
        )
        // The prompt is removed as soon as it is tapped, so it cannot start the opening a second
        // time.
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
            // The book is 54% of the height but at most 430 dp, and the row is 64% of the width,
            // with a 2 dp gap as the spine.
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
                            // The left half pivots on its right edge, so at p = 1 it has turned
                            // -84° and faded to 0.45 alpha.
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
                            // This mirrors the left half: it pivots on its left edge and turns
                            // +84° at the end.
                            rotationY = 84f * p
                            transformOrigin = TransformOrigin(0f, 0.5f)
                            alpha = 1f - p * 0.55f
                        }
                        .background(Cream.copy(alpha = 0.96f), RoundedCornerShape(topEnd = 26.dp, bottomEnd = 26.dp))
                        .border(2.dp, Mango.copy(alpha = 0.60f), RoundedCornerShape(topEnd = 26.dp, bottomEnd = 26.dp))
                )
            }
            // Fully visible when the opening starts and faded out completely by the end of the
            // page turn.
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

/** A full-size radial wash whose radius is the square root of area, centred on the box. */
@Composable
private fun RadialGradient(colors: List<Color>, area: Float, modifier: Modifier = Modifier) {
    Box(modifier.background(Brush.radialGradient(colors, radius = sqrt(area))))
}

// Below: the storybook game stage, a full-size background image (left out in immersive
// mode) with content on top that is padded unless immersive, and the kidCard
// modifier that adds a shadow, a tinted background and a border around content.

@Composable
fun StorybookGameStage(
    modifier: Modifier = Modifier,
    immersive: Boolean = false,
    content: @Composable BoxScope.() -> Unit,
) {
    val context = LocalContext.current
    // remember runs before the immersive check, so the stage bitmap is decoded even when it is not
    // drawn.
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
        // In immersive mode the content gets the full box with no padding. Otherwise it is inset
        // 32 dp horizontally and 20 dp vertically over the stage image.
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
 * padding is applied last, so the caller's content is inset inside the border by 18 dp unless told
 * otherwise. The shadow, fill and border all share the same 30 dp corner shape.
 */
fun Modifier.kidCard(padding: Dp = 18.dp): Modifier = this
    .shadow(14.dp, RoundedCornerShape(30.dp), ambientColor = Ink.copy(alpha = 0.10f), spotColor = Ink.copy(alpha = 0.10f))
    .background(Color.White.copy(alpha = 0.90f), RoundedCornerShape(30.dp))
    .border(2.dp, Mango.copy(alpha = 0.30f), RoundedCornerShape(30.dp))
    .padding(padding)

@Composable
fun RewardBar(store: ProgressStore) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Shows the coins and the streak (followed by the day unit) as two pills side by side.
        RewardPill("🪙", store.coins.toString())
        RewardPill("🔥", "${store.streak} 天")
    }
}

@Composable
private fun RewardPill(emoji: String, text: String) {
    Row(
        modifier = Modifier.background(Color.White.copy(alpha = 0.88f), CircleShape).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Text(emoji)
        Text(text, color = ink, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun Mascot(size: Int = 82) {
    Box(
        modifier = Modifier.size(size.dp).background(Brush.verticalGradient(listOf(mango.copy(alpha = .42f), Color.White)), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The emoji font tracks the circle size. With the default 82 dp, it is 82×0.58 = 47.56 sp.
        Text("🦊", fontSize = (size * 0.58).sp)
    }
}

@Composable
fun GameCard(
    game: GameDefinition,
    width: Dp,
    height: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Optional cover art, looked up by name from the game id; 0 when there is none.
    val coverResId = remember(game.id) {
        context.resources.getIdentifier(
            "game_cover_${game.id.replace('-', '_')}",
            "drawable",
            context.packageName,
        )
    }
    val shape = RoundedCornerShape(34.dp)

    // The card is clickable whether or not the game is available, so handling locked games is left
    // to onClick. The category's first colour shows wherever there is no cover art.
    Box(
        modifier = modifier
            .size(width, height)
            .clickable(onClick = onClick)
            .heightIn(min = 282.dp)
            .shadow(elevation = 13.dp, shape = shape, spotColor = ink.copy(alpha = 0.26f))
            .background(categoryColors(game.category).first(), shape)
            .clip(shape)
            .border(width = 3.dp, color = mango.copy(alpha = 0.86f), shape = shape),
        contentAlignment = Alignment.TopStart,
    ) {
        if (coverResId != 0) {
            Image(
                painter = painterResource(coverResId),
                contentDescription = "${game.title}绘本封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // Clear over the top two thirds and darkening to 84% ink at the bottom, so the white title
        // text stays readable.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Transparent,
                            ink.copy(alpha = 0.84f),
                        ),
                    )
                )
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(19.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .background(Color.White.copy(alpha = 0.78f), RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = game.category.emoji, fontSize = 30.sp)
                }
                Spacer(modifier = Modifier.weight(1f))
                // Shows a play mark for available games and a lock otherwise. The same available
                // flag also swaps the subtitle for the under-construction line and hides the start
                // chip.
                Text(
                    text = if (game.available) "▶" else "🔒",
                    modifier = Modifier
                        .background(mango.copy(alpha = 0.94f), CircleShape)
                        .padding(10.dp),
                    fontSize = 18.sp,
                )
            }
            Row(
                modifier = Modifier
                    .background(ink.copy(alpha = 0.55f), RoundedCornerShape(19.dp))
                    .padding(horizontal = 13.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = game.title,
                        color = Color.White,
                        fontSize = 23.sp,
                        fontWeight = FontWeight.ExtraBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Text(
                        text = if (game.available) game.subtitle else "正在建造中",
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                if (game.available) {
                    Text(
                        text = "▶ 开始",
                        modifier = Modifier
                            .background(mango.copy(alpha = 0.96f), CircleShape)
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        color = ink,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            }
        }

        // A mango stripe near the left edge, 78% of the card height and centred vertically.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 10.dp)
                .width(8.dp)
                .fillMaxHeight(0.78f)
                .background(mango.copy(alpha = 0.7f), CircleShape)
        )
    }
}

@Composable
fun PrimaryButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The height is at least 60 dp but can grow with larger text. The container uses the theme's
    // purple.
    Button(onClick = onClick, modifier = modifier.heightIn(min = 60.dp), shape = RoundedCornerShape(24.dp), colors = ButtonDefaults.buttonColors(containerColor = purple)) { Text(text, fontSize = 17.sp, fontWeight = FontWeight.Bold) }
}

@Composable
fun StarRow(stars: Int, size: Int = 28) {
    // There are always three slots. Index i is filled when i < stars, so 2 gives two filled and
    // one hollow; 0 or less shows all hollow, and 3 or more shows all filled.
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) { repeat(3) { i -> val s = if (i < stars) "⭐️" else "☆"; Text(s, color = if (i < stars) mango else softInk.copy(alpha=.30f), fontSize = size.sp) } }
}

@Composable
fun Feedback(text: String, modifier: Modifier = Modifier, good: Boolean = true) {
    // Good feedback gets a mint tint, a check prefix and green text. Otherwise it gets a mango
    // tint, a bulb prefix and amber text, each tint at 17% alpha.
    val bg = (if (good) mint else mango).copy(alpha = .17f)
    val s = (if (good) "✓  " else "💡  ") + text
    Text(s, modifier = modifier.background(bg, CircleShape).padding(horizontal = 16.dp, vertical = 10.dp), color = Color(if (good) 0xFF23865D else 0xFFA66D0F), fontWeight = FontWeight.Bold)
}
