/*
 * Releases the video view's player when this effect leaves composition or when a different
 * videoView replaces it.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

@Composable
internal fun VideoLibraryDisposeEffect(videoView: ChildSafeVideoWebView) {
    DisposableEffect(videoView) {
        onDispose {
            videoView.releasePlayer()
        }
    }
}
