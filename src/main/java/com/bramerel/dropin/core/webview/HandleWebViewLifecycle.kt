/*
 * Binds a WebView to the screen showing it for as long as that screen stays in composition, then
 * undoes every step on dispose.
 */
package com.bramerel.dropin.core.webview

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.bramerel.dropin.core.bridge.AndroidInterface

/**
 * While shown: the page reaches [androidInterface] as `window.AndroidInterface`, and the WebView
 * pauses and resumes with the screen's lifecycle. When the screen goes, the bridge is removed, the
 * page's positioning stops and the WebView leaves its parent, so that a later screen can show it
 * again.
 */
@Composable
fun HandleWebViewLifecycle(webView: WebView, androidInterface: AndroidInterface) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on all three, so a new WebView, bridge or lifecycle disposes the old binding before
    // binding again.
    DisposableEffect(webView, androidInterface, lifecycle) {
        webView.addJavascriptInterface(androidInterface, AndroidInterface.NAME)
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> webView.onResume()
                Lifecycle.Event.ON_PAUSE -> webView.onPause()
                else -> Unit
            }
        }
        // A newly added observer receives the events up to the current state, so a screen that is
        // already resumed calls onResume at once.
        lifecycle.addObserver(observer)
        onDispose {
            // The observer is removed first, so no pause or resume reaches the WebView once the
            // bridge is released.
            lifecycle.removeObserver(observer)
            webView.removeJavascriptInterface(AndroidInterface.NAME)
            androidInterface.release()
            (webView.parent as? ViewGroup)?.removeView(webView)
        }
    }
}
