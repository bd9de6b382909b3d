/*
 * Shows a scrollable shelf of video cards and replaces it with an embedded web player when a card
 * is tapped. One nullable state, the chosen item, decides which of the two screens is composed:
 * the shelf sets it and the player's back button clears it. The player uses the YouTube no-cookie
 * embed when the item has a YouTube id and the Bilibili player otherwise. It then hands that URL,
 * its base URL, the title and the id to a web view that is created once per item.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky

// The video ids are placeholders: the real ones are not part of this code.
internal val videoShelfItems = listOf(
    VideoShelfItem("sun", "太阳有多大", "太阳", "认识给我们光和热的太阳", "☀️", "placeholder-sun", "BVplaceholder1", listOf(mango, coral)),
    VideoShelfItem("moon", "月亮变变变", "月亮", "看月亮怎样从弯弯变圆圆", "🌙", "placeholder-moon", "BVplaceholder2", listOf(purple, sky)),
    VideoShelfItem("planets", "八大行星排排队", "行星", "认识太阳系的星球", "🪐", "placeholder-planets", "BVplaceholder3", listOf(sky, mint)),
)

// A shelf of video cards; a tapped card plays in the child-safe player. Watching records no score.
@Composable
fun VideoLibraryGame(onComplete: (Int, Int) -> Unit) {
    var playing by remember { mutableStateOf<VideoShelfItem?>(null) }
    // The delegated state property cannot be smart-cast, so it is copied into a local val before
    // the null check.
    val item = playing
    // Null shows the shelf. Tapping a card stores that item, and back stores null again. Because
    // the state is remembered, leaving this composable forgets the choice.
    if (item == null) VideoShelf(videoShelfItems) { playing = it } else VideoPlayer(item) { playing = null }
}

@Composable
private fun VideoShelf(items: List<VideoShelfItem>, onOpen: (VideoShelfItem) -> Unit) {
    // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls with
    // the cards.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("科普影厅", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
        // Each card's gradient comes from item.colors. Brush.linearGradient needs at least two
        // colours, and every entry in videoShelfItems gives two.
        items.forEach { item ->
            Row(
                Modifier.fillMaxWidth().background(Brush.linearGradient(item.colors), RoundedCornerShape(24.dp)).clickable { onOpen(item) }.padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(item.emoji, fontSize = 44.sp)
                // weight(1f) gives the leftover width to the text, so the emoji and the tag keep
                // their natural size.
                Column(Modifier.weight(1f)) {
                    Text(item.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                    Text(item.description, color = Color.White.copy(alpha = .9f), fontWeight = FontWeight.Bold)
                }
                Text(item.tag, Modifier.background(Color.White.copy(alpha = .85f), RoundedCornerShape(14.dp)).padding(horizontal = 10.dp, vertical = 5.dp), color = ink, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun VideoPlayer(item: VideoShelfItem, onBack: () -> Unit) {
    val context = LocalContext.current
    // Keyed on item.id, the same view is reused across recompositions of one item, and a new one
    // is built when another item is shown.
    val videoView = remember(item.id) { ChildSafeVideoWebView(context) }
    // Receives the exact view instance that AndroidView displays below.
    VideoLibraryDisposeEffect(videoView)
    // Only the hosts the player's client allows: YouTube's no-cookie player, else Bilibili's.
    val (url, baseUrl) = if (item.youtubeID.isNotBlank()) {
        "https://www.youtube-nocookie.com/embed/${item.youtubeID}" to "https://www.youtube-nocookie.com"
    } else {
        "https://player.bilibili.com/player.html?bvid=${item.bilibiliBVID}" to "https://player.bilibili.com"
    }
    // The header row keeps its natural height, and the player takes all remaining height through
    // weight(1f).
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回影厅", fontWeight = FontWeight.Bold) }
            Text(item.title, color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        // The clip rounds the web view's corners. update passes the chosen URL pair, title and id
        // to playEmbedded on the remembered view.
        AndroidView(
            factory = { videoView },
            modifier = Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(24.dp)),
            update = { it.playEmbedded(url, baseUrl, item.title, item.id) }
        )
    }
}
