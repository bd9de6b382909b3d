package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.eldevan.starsprout.ui.theme.cream
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

@Composable
private fun StorybookReadingMode(
    pages: List<FinalChoiceRound>,
    fallbackTitle: String,
    english: Boolean,
    chooseAnother: () -> Unit
) {
    // Cover page, one page per round, then the closing page.
    val total = pages.size + 2
    // The page count includes the cover and closing pages, so an empty list still gives two pages
    // and the closing page sits at index 1.
    val pagerState = rememberPagerState { total }
    val speaker = rememberGameSpeaker()
    val scope = rememberCoroutineScope()
    val locale = if (english) Locale.US else Locale.SIMPLIFIED_CHINESE
    // With no rounds, the first caption is null and the title comes from fallbackTitle.
    val title = storybookTitle(pages.firstOrNull()?.caption, fallbackTitle, english)

    // Keyed on the current page, so turning again cancels this effect during the delay and skipped
    // pages are never spoken.
    LaunchedEffect(pagerState.currentPage) {
        delay(170)
        val text = when (pagerState.currentPage) {
            0 -> title
            // Checked after 0, and total is at least 2, so the cover and closing branches never
            // overlap.
            total - 1 -> if (english) "The story is finished. Choose another book when you are ready." else "故事讲完啦，想读时再选一本吧。"
            else -> pages.getOrNull(pagerState.currentPage - 1)?.let { storybookBody(it.caption, english) }
        }
        // A page with no matching round gives null and nothing is spoken.
        text?.let { speaker.speak(it, locale) }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        HorizontalPager(pagerState, Modifier.fillMaxSize()) { page ->
            when (page) {
                0 -> StorybookCover(title, Modifier.fillMaxSize(), english, large = false) { scope.launch { pagerState.animateScrollToPage(1) } }
                total - 1 -> Box(Modifier.fillMaxSize().background(cream), contentAlignment = Alignment.Center) {
                    SproutChoiceButton(GameArtworkAsset.PlayAgainButton, if (english) "Read again" else "再读一遍", {
                        scope.launch {
                            // Jumps straight to the cover without animating through every page.
                            pagerState.scrollToPage(0)
                            speaker.speak(title, locale)
                        }
                    }, wide = true)
                }
                else -> pages.getOrNull(page - 1)?.let {
                    StorybookPage(it, english, locked = false, enableMotion = true) {
                        // The pager also composes neighbouring pages, so only the page being shown
                        // may advance; the cap keeps the target within the closing page.
                        if (pagerState.currentPage == page) scope.launch { delay(500); pagerState.animateScrollToPage((page + 1).coerceAtMost(total - 1)) }
                    }
                }
            }
        }
        Row(Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(top = 11.dp, start = 164.dp, end = 164.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .background(cream.copy(alpha = 0.95f), RoundedCornerShape(17.dp))
                    .clickable(onClick = chooseAnother)
                    .padding(horizontal = 16.dp, vertical = 11.dp),
                contentAlignment = Alignment.Center
            ) { Text(if (english) "▣  All books" else "▣  全部绘本", color = ink, fontWeight = FontWeight.ExtraBold) }
            Spacer(Modifier.weight(1f))
            Row(
                Modifier
                    .background(Color.Black.copy(alpha = 0.32f), RoundedCornerShape(30.dp))
                    .padding(horizontal = 13.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One dot per pager page, cover and closing included; the current page's dot is
                // wider and drawn in mango.
                repeat(total) { index ->
                    Box(
                        Modifier
                            .size(width = if (index == pagerState.currentPage) 21.dp else 8.dp, height = 8.dp)
                            .background(if (index == pagerState.currentPage) mango else Color.White.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                    )
                }
            }
        }
    }
}
