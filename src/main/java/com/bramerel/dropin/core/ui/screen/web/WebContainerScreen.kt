/*
 * Shows a web page in a full-size WebView and links it to the host's bottom sheet, positioning and
 * navigation. One remembered WebView gets location and bearing from the shared positioning flows
 * through a provider. An AndroidInterface turns page requests into goInside or backPress. The
 * config in navigationThings becomes OneMap parameters in the view model, and uiState.url is
 * loaded at most once per URL under the identifier. The bottom sheet is driven to expanded and
 * locked, then unlocked before leaving.
 */
package com.bramerel.dropin.core.ui.screen.web

import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bramerel.dropin.api.DIConfig.Language
import com.bramerel.dropin.core.bridge.sendBearing
import com.bramerel.dropin.core.bridge.sendLocation
import com.bramerel.dropin.core.bridge.AndroidInterface
import com.bramerel.dropin.core.location.WebViewPositioningProvider
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheetState
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.viewmodel.WebContainerViewModel
import com.bramerel.dropin.core.viewmodel.core.NavigationThings
import com.bramerel.dropin.core.webview.HandleWebViewLifecycle
import com.bramerel.dropin.core.webview.BramerelWebViewFactory
import com.bramerel.dropin.core.webview.WebTrackHistory
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * The same key names the WebView at creation and tags its URL history, so both uses must stay in
 * step.
 */
const val WEBVIEW_ONEMAP_IDENTIFIER = "bramerel_OneMap"

/**
 * Web container screen - UI for displaying web content
 * Responsible for data display and user interaction
 *
 * @param navigationThings Navigation parameters from the original request
 * @param goInside Callback invoked when the web page asks to go inside
 * @param backPress Callback invoked when the web page asks to go back
 */
@Composable
fun WebContainerScreen(
    navigationThings: NavigationThings,
    goInside: () -> Unit,
    backPress: () -> Unit,
) {

    val bottomSheetState = LocalDropInContext.current.bottomSheetState
    val positioning = LocalDropInContext.current.positioning
    val coroutineScope = rememberCoroutineScope()

    // ViewModel from Koin
    val webContainerViewModel: WebContainerViewModel = koinViewModel()
    val uiState by webContainerViewModel.uiState.collectAsStateWithLifecycle()

    // Remembered without keys, so recomposition keeps the same WebView and its loaded page.
    val webView = remember {
        BramerelWebViewFactory.createWebView(
            mapContext = BramerelMapContext.getContext(),
            identifier = WEBVIEW_ONEMAP_IDENTIFIER
        )
    }

    val owner = LocalLifecycleOwner.current
    // Created once, so it keeps the lifecycle owner seen at first composition and the WebView
    // remembered above.
    val webViewPositioningProvider = remember {
        WebViewPositioningProvider(
            owner = owner,
            onBearingChanged = { bearing ->
                sendBearing(webView, bearing = bearing)
            },
            onLocationChanged = { location ->
                sendLocation(webView, location)
            }
        )
    }

    // The running positioning feeds the provider, which hands on to the page while it asks
    LaunchedEffect(webViewPositioningProvider) {
        // collect never returns, so location runs in a child coroutine; otherwise bearing
        // collection below would never start. filterNotNull means the provider never receives
        // nulls.
        launch { positioning.location.filterNotNull().collect { webViewPositioningProvider.updateLocation(it) } }
        positioning.bearing.filterNotNull().collect { webViewPositioningProvider.updateBearing(it) }
    }

    // AndroidInterface setup
    val androidInterface = remember {
        // Both callbacks unlock the sheet before navigating, so the lock set below does not
        // outlast this screen; navigation is posted to the main dispatcher, running at once if
        // already there.
        AndroidInterface(
            coroutineScope = coroutineScope,
            webViewPositioningProvider = webViewPositioningProvider,
            onPoiDetailRequested = {
                bottomSheetState.unlock()
                coroutineScope.launch(Dispatchers.Main.immediate) {
                    goInside()
                }
            },
            onBackRequested = {
                bottomSheetState.unlock()
                coroutineScope.launch(Dispatchers.Main.immediate) {
                    backPress()
                }
            }
        )
    }

    // Keep the bottom sheet expanded and locked while the web content is shown
    LaunchedEffect(bottomSheetState.currentValue) {
        // Keyed on currentValue, this re-runs on every sheet change: any state but EXPAND triggers
        // expand(), and reaching EXPAND re-runs the effect, which then locks.
        if(bottomSheetState.currentValue == TriSectionBottomSheetState.EXPAND){
            bottomSheetState.lock()
        }else{
            bottomSheetState.expand()
        }
    }


    // Re-runs only when navigationThings changes, which pushes fresh parameters to the view model.
    LaunchedEffect(navigationThings) {
        val mapStyle = navigationThings.config.mapStyle
        val materialPath = navigationThings.config.materialPath
        // The when is exhaustive, so a new Language value will not compile until mapped.
        // SystemLanguage gives only the device's bare language code, e.g. "zh" for a Traditional
        // Chinese device, not "zh-Hant".
        val language = when (navigationThings.config.language) {
            Language.SystemLanguage -> {
                Locale.getDefault().language
            }
            Language.English -> {
                "en"
            }
            Language.TraditionalChineseHK,
            Language.TraditionalChineseTW -> {
                "zh-Hant"
            }
            Language.SimplifiedChinese -> {
                "zh-Hans"
            }
            Language.Japanese -> {
                "ja"
            }

        }
        val startPoint = navigationThings.startPoint
        val desPoint = navigationThings.desPoint

        // The URL loaded below is read from uiState, not from these values directly.
        webContainerViewModel.setupOneMapParameters(
            mapStyle = mapStyle,
            materialPath = materialPath,
            startPoint = startPoint,
            desPoint = desPoint,
            language = language

        )
    }
    // Handle WebView lifecycle
    HandleWebViewLifecycle(
        webView = webView,
        androidInterface = androidInterface
    )

    WebContainerMainContent(webView = webView)

    // WebTrackHistory prevents loading the same URL twice for this identifier
    WebContainerLoadUrl(webView = webView, url = uiState.url)
}

/**
 * Loads the URL into the WebView unless it is empty or already loaded for this identifier
 */
@Composable
private fun WebContainerLoadUrl(webView: WebView, url: String) {
    // Re-runs only when url changes.
    LaunchedEffect(url) {
        // An empty url (such as before parameters are set) is skipped and never recorded; a
        // non-empty url loads once, then later runs with the same url under this identifier are
        // skipped.
        if (!WebTrackHistory.getInstance()
                .includeHistory(WEBVIEW_ONEMAP_IDENTIFIER, url) && url.isNotEmpty()
        ) {
            webView.loadUrl(url)
            // Recorded only after loadUrl is called, so a skipped url is never added.
            WebTrackHistory.getInstance().addHistory(WEBVIEW_ONEMAP_IDENTIFIER, url)
        }
    }
}

/**
 * Main content for the web container
 */
@Composable
private fun WebContainerMainContent(
    webView: WebView
) {
    // The factory returns the remembered instance, so AndroidView attaches the existing WebView
    // rather than building a new one.
    AndroidView(
        factory = {
            webView
        },
        modifier = Modifier.fillMaxSize()
    )
}
