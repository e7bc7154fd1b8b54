/*
 * Hands out WebViews by identifier and keeps them for reuse. A kept WebView is reused only for the
 * very same Context instance. Otherwise a fresh one with JavaScript and DOM storage replaces it,
 * and its load history is cleared so that the page loads again.
 */
package com.bramerel.dropin.core.webview

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView

/**
 * One WebView per identifier, kept between screens so that a page once loaded stays loaded
 * (see [WebTrackHistory]). A new context (a new application) gets a new WebView.
 */
object BramerelWebViewFactory {

    private val webViews = mutableMapOf<String, WebView>()

    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(mapContext: Context, identifier: String): WebView {
        // Identity, not equality, decides reuse.
        webViews[identifier]?.takeIf { it.context === mapContext }?.let { webView ->
            // still in the view of a screen that has gone
            (webView.parent as? ViewGroup)?.removeView(webView)
            return webView
        }
        // the new WebView has loaded nothing yet
        WebTrackHistory.getInstance().removeHistory(identifier)
        return WebView(mapContext).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViews[identifier] = this
        }
    }
}
