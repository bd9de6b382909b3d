/*
 * Hosts an embedded video player in a restricted WebView. playEmbedded builds a small HTML page
 * that wraps the player URL in a full-size iframe. The client cancels main-frame navigation to any
 * host other than the two listed player hosts. The chrome client, built with the activity found by
 * walking the context chain, handles full screen. releasePlayer tears the view down and must come
 * last.
 */
package com.eldevan.starsprout.ui.games

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

// Main-frame navigation is only allowed to the embedded video player hosts.
private class ChildSafeVideoClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        // Null requests and iframe loads are not filtered; only top-level navigation is checked.
        if (request == null || !request.isForMainFrame) return false
        // A main-frame request without a URL is cancelled.
        val uri = request.url ?: return true
        // about: pages pass, including the about:blank that releasePlayer loads.
        if (uri.scheme == "about") return false
        val host = uri.host.orEmpty().lowercase()
        return host != "player.bilibili.com" && host != "www.youtube-nocookie.com"
    }
}

// Walks the ContextWrapper chain to the activity that hosts the view, or null if there is none.
private tailrec fun Context.findHostingActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findHostingActivity()
    else -> null
}

internal class ChildSafeVideoWebView(context: Context) : WebView(context) {
    /**
     * Kept as a field so releasePlayer can leave full screen; the activity passed in is null when
     * no Activity is in the context chain.
     */
    private val fullScreenClient = FullScreenVideoChromeClient(context.findHostingActivity())
    /**
     * Key of the latest playEmbedded call, compared to skip reloading the same video.
     */
    private var loadedKey: String = ""

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Lets the embedded player start without a tap.
        settings.mediaPlaybackRequiresUserGesture = false
        settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.setSupportMultipleWindows(false)
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        isLongClickable = false
        // Consuming every long click keeps the selection and context menu from appearing.
        setOnLongClickListener { true }
        webViewClient = ChildSafeVideoClient()
        webChromeClient = fullScreenClient
    }

    fun playEmbedded(url: String, baseUrl: String, title: String, playbackKey: String) {
        // A repeated call with the same key leaves the current playback running.
        if (loadedKey == playbackKey) return
        loadedKey = playbackKey
        // & is replaced first so the entities added by later replacements are not escaped again.
        val escapedTitle = title
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
        // Only & and " matter inside the double-quoted src attribute; for example a?x=1&y=2
        // becomes a?x=1&amp;y=2.
        val escapedUrl = url.replace("&", "&amp;").replace("\"", "&quot;")
        val html = """
            <!doctype html>
            <html>
              <head>
                <meta name="viewport" content="width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no">
                <style>
                  html,body{margin:0;width:100%;height:100%;overflow:hidden;background:#fff7e6}
                  iframe{display:block;width:100%;height:100%;border:0}
                </style>
              </head>
              <body>
                <iframe title="$escapedTitle" src="$escapedUrl"
                  allow="accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture"
                  allowfullscreen></iframe>
              </body>
            </html>
        """.trimIndent()
        // The base URL sets the origin of the wrapper page that hosts the iframe.
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
    }

    /**
     * Order matters: leave full screen, stop and blank the page so the iframe unloads, then pause
     * and destroy; the view cannot be used afterward.
     */
    fun releasePlayer() {
        fullScreenClient.exitFullScreen()
        stopLoading()
        loadUrl("about:blank")
        onPause()
        removeAllViews()
        destroy()
    }
}
