package com.eldevan.starsprout.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.R
import com.eldevan.starsprout.data.GameCategory
import com.eldevan.starsprout.ui.theme.Coral
import com.eldevan.starsprout.ui.theme.Mango
import com.eldevan.starsprout.ui.theme.Mint
import com.eldevan.starsprout.ui.theme.Purple
import com.eldevan.starsprout.ui.theme.Sky

// Two-colour gradient palette for each game category.
fun categoryColors(category: GameCategory): List<Color> = when (category) {
    // The when has no else branch, so adding a GameCategory will not compile until it is given a
    // pair here.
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

    Box(
        modifier = Modifier.fillMaxSize().background(
            Brush.linearGradient(listOf(Color(0xFFF3FAFF), Color(0xFFFFF9E9)))
        ),
        contentAlignment = Alignment.TopStart
    ) {
        // Box stacks children in declaration order, so the backdrop is drawn first, and its 0.86
        // alpha lets some of the gradient show through.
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
        // Content goes last so it sits above the backdrop and both sparkles.
        content()
    }
}

@Composable
fun FairytaleWorldBackground(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on context so the bitmap is decoded once, not on every recomposition. Unlike the
    // optional asset in AppBackground, this resource has no fallback and must decode.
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
    // Decoded once per context. There is no fallback, so the resource must be present and
    // decodable.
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
