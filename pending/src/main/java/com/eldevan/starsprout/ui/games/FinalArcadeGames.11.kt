package com.eldevan.starsprout.ui.games

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import java.util.Locale

// Pager page 0 is the cover, the last page is the end page, and every page in between
// shows pages[index - 1].
@Composable
private fun PagerScope.StorybookPage(
    bookTitle: String,
    pages: List<FinalChoiceRound>,
    english: Boolean,
    scope: kotlinx.coroutines.CoroutineScope,
    pager: PagerState,
    pageTotal: Int,
    chooseAnother: () -> Unit,
    speaker: GameSpeaker,
    locale: Locale,
    index: Int
) {
    // The cover check comes first, so a total of one page shows only the cover. Middle pages need
    // pageTotal equal to pages.size + 2, or pages[index - 1] runs past the list.
    when (index) {
        0 -> StorybookCover(bookTitle, pages.firstOrNull()?.prompt, english) { scope.launch { pager.animateScrollToPage(1) } }
        pageTotal - 1 -> StorybookEndPage(
            title = if (english) "The End" else "故事讲完啦",
            coverArtKey = pages.lastOrNull()?.artKey,
            english = english,
            chooseAnother = chooseAnother
        )
        else -> StorybookSpread(
            page = pages[index - 1],
            pageNumber = index,
            pageCount = pages.size,
            english = english,
            onSpeak = { speaker.speak(it, locale) }
        )
    }
}

private fun storybookTitle(caption: String?, fallback: String, english: Boolean): String = when {
    caption == null -> fallback
    // A missing ": " yields the fallback, not the whole caption. "Moon Boat: It sails." gives
    // "Moon Boat".
    english -> caption.substringBefore(": ", fallback)
    else -> caption.indexOf('》').takeIf { it >= 0 }?.let { caption.substring(0, it + 1) } ?: fallback
}

private fun storybookBody(caption: String, english: Boolean): String = if (english) {
    // With no separator the whole caption is the body. The Chinese branch splits on the full-width
    // colon.
    caption.substringAfter(": ", caption)
} else {
    caption.substringAfter('：', caption)
}

private fun storybookSentences(caption: String, english: Boolean): List<String> {
    val body = storybookBody(caption, english)
    val endings = if (english) setOf('.', '!', '?') else setOf('。', '！', '？')
    val result = mutableListOf<String>()
    val current = StringBuilder()
    for (character in body) {
        current.append(character)
        if (character in endings) {
            // Punctuation stays on its sentence. "Wow!?" splits into "Wow!" and "?".
            current.toString().trim().takeIf { it.isNotEmpty() }?.let(result::add)
            current.clear()
        }
    }
    // Keeps trailing text that has no closing punctuation.
    current.toString().trim().takeIf { it.isNotEmpty() }?.let(result::add)
    return result.ifEmpty { listOf(body) }
}

@Composable
private fun FullPageStoryArt(artKey: String?, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val bitmap = remember(artKey) {
        // A missing asset, including one for a null artKey, yields null, and nothing is drawn.
        runCatching {
            context.assets.open("storybook_$artKey.png").use { input ->
                BitmapFactory.decodeStream(input)?.asImageBitmap()
            }
        }.getOrNull()
    }
    bitmap?.let {
        Image(
            bitmap = it,
            contentDescription = "绘本整页插图",
            modifier = modifier,
            contentScale = ContentScale.Crop
        )
    }
}
