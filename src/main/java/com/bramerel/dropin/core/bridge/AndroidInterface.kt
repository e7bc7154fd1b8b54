/*
 * Bridges calls from the page's JavaScript into the app. Positioning requests are moved onto the
 * main thread through coroutineScope. goInside and goBack instead run their callbacks directly on
 * the bridge thread, so those callbacks must not need the main thread. release is called from the
 * app side, not by the page.
 */
package com.bramerel.dropin.core.bridge

import android.webkit.JavascriptInterface
import com.bramerel.dropin.core.location.WebViewPositioningProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The object that the OneMap page calls as `window.AndroidInterface` (see [NAME]). The page's
 * calls come on the WebView's bridge thread.
 */
class AndroidInterface(
    private val coroutineScope: CoroutineScope,
    private val webViewPositioningProvider: WebViewPositioningProvider,
    private val onPoiDetailRequested: () -> Unit,
    private val onBackRequested: () -> Unit,
) {

    /** The page wants the user's location and bearing (see sendLocation, sendBearing). */
    @JavascriptInterface
    fun startPositioning() {
        // The call arrives on the bridge thread, so the work is launched on Dispatchers.Main; if
        // coroutineScope is already cancelled, the block never runs.
        coroutineScope.launch(Dispatchers.Main) { webViewPositioningProvider.start() }
    }

    @JavascriptInterface
    fun stopPositioning() {
        coroutineScope.launch(Dispatchers.Main) { webViewPositioningProvider.stop() }
    }

    /** The route has reached the buildings: go inside, to the indoor route and POI detail. */
    @JavascriptInterface
    fun goInside() {
        // Not moved to the main thread: the callback runs on the bridge thread.
        onPoiDetailRequested()
    }

    @JavascriptInterface
    fun goBack() {
        onBackRequested()
    }

    /** The page has gone (main thread): its positioning ends with it. */
    internal fun release() {
        // Called directly rather than launched, so positioning stops even when coroutineScope is
        // no longer active.
        webViewPositioningProvider.stop()
    }

    companion object {
        /**
         * Must match the name given to addJavascriptInterface and the name the page uses.
         */
        const val NAME = "AndroidInterface"
    }
}
