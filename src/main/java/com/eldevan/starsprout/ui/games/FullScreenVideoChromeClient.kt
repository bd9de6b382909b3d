/*
 * Lets web video go full screen: the page's custom view is added on top of the activity's decor
 * view, immersive system UI flags are set and the screen is kept on. Exiting undoes each of these
 * steps. onShowCustomView saves the view, its callback and the previous system UI flags.
 * onHideCustomView and exitFullScreen put them back, so only one full-screen view is held at a
 * time. The page's requests to open new windows are refused.
 */
package com.eldevan.starsprout.ui.games

import android.app.Activity
import android.graphics.Color
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

internal class FullScreenVideoChromeClient(
    private val activity: Activity?,
) : WebChromeClient() {
    private var fullScreenView: View? = null
    private var fullScreenCallback: CustomViewCallback? = null
    private var originalSystemUi = 0

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        val decorView = activity?.window?.decorView as? ViewGroup
        // A second request while a view is already showing is refused by telling its callback the
        // view is hidden. A missing activity or decor view is refused the same way.
        if (view == null || callback == null || decorView == null || fullScreenView != null) {
            callback?.onCustomViewHidden()
            return
        }
        // Saved before the flags are replaced, so exitFullScreen can restore them.
        originalSystemUi = decorView.systemUiVisibility
        fullScreenView = view
        fullScreenCallback = callback
        view.setBackgroundColor(Color.BLACK)
        // MATCH_PARENT both ways, so the video covers the whole window.
        decorView.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onHideCustomView() {
        exitFullScreen()
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean = false

    /**
     * Public, so the owner can also leave full screen. It returns at once when no view is showing,
     * so a second call does nothing.
     */
    fun exitFullScreen() {
        val view = fullScreenView ?: return
        val decorView = activity?.window?.decorView as? ViewGroup
        decorView?.removeView(view)
        decorView?.systemUiVisibility = originalSystemUi
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        fullScreenView = null
        fullScreenCallback?.onCustomViewHidden()
        fullScreenCallback = null
    }
}
