package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.pager.PagerState

/**
 * Suspends while the animation runs, so call it from a coroutine. Page 1 is the second page.
 */
private suspend fun PagerState.scrollToSecondPage() {
    animateScrollToPage(1)
}
