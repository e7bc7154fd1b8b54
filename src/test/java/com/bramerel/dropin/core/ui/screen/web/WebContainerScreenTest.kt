/*
 * Tests WebContainerScreen and the parts around it. The screen is hosted in a ComposeView with a
 * DropInContext built as DropInView builds it, and show digs its WebView out of the view tree.
 * Robolectric's shadow then gives the last loaded URL, the registered JavaScript interface and the
 * last evaluated script. Other tests cover WebContainerViewModel, which builds the page URL from
 * route points and language, and the AndroidInterface bridge together with
 * WebViewPositioningProvider. Page calls are made from separate threads and followed by idle, so
 * work posted to the main looper has run before the assertions. setUp initialises DISdk on a fresh
 * activity, and tearDown drains the looper and stops Koin.
 */
package com.bramerel.dropin.core.ui.screen.web

import androidx.compose.runtime.mutableStateOf
import com.bramerel.dropin.core.ui.DropInView
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.children
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.DISdk
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.dropin.core.bridge.AndroidInterface
import com.bramerel.dropin.core.bridge.sendBearing
import com.bramerel.dropin.core.bridge.sendLocation
import com.bramerel.dropin.core.location.WebViewPositioningProvider
import com.bramerel.dropin.core.ui.component.DropInBottomSheetState
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheetState
import com.bramerel.dropin.core.ui.route.DropInContext
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.route.NaviController
import com.bramerel.dropin.core.viewmodel.WebContainerViewModel
import com.bramerel.dropin.core.viewmodel.core.NavigationThings
import com.bramerel.positioning.positioning.api.BramerelFloor
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebContainerScreenTest {
    private lateinit var activity: ComponentActivity
    /**
     * The start point has building, floor and venue ids and the Venue type. des has only a name, a
     * coordinate and the POI type.
     */
    private val start = DirectPoint("Tai Kwun", Coordinate(22.2812, 114.1543), "b1", "f1", "v1", type = DirectPoint.Type.Venue)
    private val des = DirectPoint("Pier 7", Coordinate(22.287, 114.158), type = DirectPoint.Type.POI)

    /**
     * Runs queued main-looper work and moves the clock on 100 ms.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        DISdk.init(activity)
    }

    @After
    fun tearDown() {
        idle()
        stopKoin()
    }

    /** The screen in the sheet's place, with the context that DropInView gives; its WebView. */
    private fun show(sheet: DropInBottomSheetState, things: NavigationThings, goInside: () -> Unit = {}, back: () -> Unit = {}): WebView {
        val view = ComposeView(activity)
        view.setContent {
            // Each call builds a new DropInView only to supply the map and positioning. The
            // NaviController and the null state are new each time, while the sheet and the config
            // come from the caller.
            CompositionLocalProvider(LocalDropInContext provides DropInView(activity).let { DropInContext(things.config, NaviController(), sheet, it.map, mutableStateOf(null), it.positioning) }) {
                WebContainerScreen(things, goInside, back)
            }
        }
        activity.setContentView(view)
        idle()
        // The !! throws if the tree holds no WebView.
        return webViewIn(view)!!
    }

    /**
     * Depth-first search that returns the first WebView at or below v, or null.
     */
    private fun webViewIn(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { webViewIn(it) }

    @Test
    fun screenLoadsThePageOncePerRequestAndHoldsTheSheetExpanded() {
        val sheet = DropInBottomSheetState()
        val things = NavigationThings(DIConfig(language = DIConfig.Language.English), start, des)
        val webView = show(sheet, things)
        // Showing the screen expands the sheet.
        assertEquals(TriSectionBottomSheetState.EXPAND, sheet.currentValue)
        // A one-step move down has no effect while the screen holds the sheet.
        sheet.move(-1)
        assertEquals("locked", TriSectionBottomSheetState.EXPAND, sheet.currentValue)
        // The English config gives lang=en, and end is the destination as latitude,longitude.
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("en", url.getQueryParameter("lang"))
        assertEquals("22.287,114.158", url.getQueryParameter("end"))

        // shown again for the same request: the same WebView keeps its page, nothing is loaded
        webView.loadUrl("about:blank") // (a load by the screen would replace it)
        // The same WebView instance comes back when the request is unchanged.
        assertSame(webView, show(sheet, things))
        // The blank page is still there, so the screen did not load again.
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        // another request loads its page
        show(sheet, things.copy(desPoint = start, config = DIConfig(language = DIConfig.Language.TraditionalChineseHK)))
        assertEquals("zh-Hant", Uri.parse(shadowOf(webView).lastLoadedUrl).getQueryParameter("lang"))
    }

    @Test
    fun oneMapParametersMakeThePageUrl() {
        // A view model built directly, with no screen, starts with an empty URL.
        val vm = WebContainerViewModel(activity.application)
        assertEquals("", vm.uiState.value.url)
        // Arguments: map style, material path, start, destination, language code.
        vm.setupOneMapParameters("drop_in_ui_v2", "default", start, des, "ja")
        val url = Uri.parse(vm.uiState.value.url)
        // The base of the URL does not depend on the arguments.
        assertEquals("http://127.0.0.1:18480/onemap/", url.buildUpon().clearQuery().build().toString())
        // Each start field has its own parameter. endBuildingId is absent because des has no
        // building id.
        assertEquals(
            listOf("drop_in_ui_v2", "default", "ja", "22.2812,114.1543", "Tai Kwun", "v1", "b1", "f1", "22.287,114.158", "Pier 7", null),
            listOf("mapStyle", "materialPath", "lang", "start", "startName", "startVenueId", "startBuildingId", "startFloorId", "end", "endName", "endBuildingId")
                .map { url.getQueryParameter(it) }
        )
        // no start point: the page asks for one
        vm.setupOneMapParameters("drop_in_ui_v2", "default", null, des, "ja")
        // With no start, every start parameter is left out.
        assertEquals(setOf("mapStyle", "materialPath", "lang", "end", "endName"), Uri.parse(vm.uiState.value.url).queryParameterNames)
    }

    @Test
    fun pageCallsReachTheCallbacksWithTheSheetUnlocked() {
        val calls = mutableListOf<String>()
        val sheet = DropInBottomSheetState()
        val webView = show(sheet, NavigationThings(DIConfig(), start, des), goInside = { calls += "inside" }, back = { calls += "back" })
        // The screen registers its bridge under AndroidInterface.NAME, and the shadow hands it
        // back for direct calls.
        val page = shadowOf(webView).getJavascriptInterface(AndroidInterface.NAME) as AndroidInterface
        // the page calls on the WebView's bridge thread
        thread { page.goInside() }.join()
        // Drains the main looper, so any work the bridge posted there has run.
        idle()
        sheet.move(-1)
        // After goInside the sheet is no longer held: one step down from EXPAND lands on
        // HALF_EXPAND.
        assertEquals("unlocked", TriSectionBottomSheetState.HALF_EXPAND, sheet.currentValue)
        thread { page.goBack() }.join()
        idle()
        // The callbacks arrive in the order the page called them.
        assertEquals(listOf("inside", "back"), calls)
    }

    @Test
    fun positionReachesThePageWhileItAsksForIt() {
        // No screen here: a bare WebView, a provider whose bearing and location callbacks script
        // into it, and a bridge on the Main dispatcher with no-op callbacks.
        val webView = WebView(activity)
        val provider = WebViewPositioningProvider(activity, { sendBearing(webView, bearing = it) }, { sendLocation(webView, it) })
        val page = AndroidInterface(CoroutineScope(Dispatchers.Main), provider, {}, {})
        provider.updateLocation(LocationInfo(22.28, 114.15, "b1", BramerelFloor("f2")))
        idle()
        // A location given before the page asks for one is not sent.
        assertNull(shadowOf(webView).lastEvaluatedJavascript)
        // the page asks: the last location comes at once
        thread { page.startPositioning() }.join()
        idle()
        // The stored location goes out as one onLocationChanged call carrying lat, lon, buildingId
        // and floorId.
        assertEquals("""onLocationChanged({"lat":22.28,"lon":114.15,"buildingId":"b1","floorId":"f2"})""", shadowOf(webView).lastEvaluatedJavascript)
        provider.updateBearing(90f)
        idle()
        // The bearing is sent as a float, so 90f is written 90.0.
        assertEquals("onBearingChanged(90.0)", shadowOf(webView).lastEvaluatedJavascript)
        provider.updateLocation(LocationInfo(22.3, 114.2, null, null))
        idle()
        // A null building and floor are written as JSON null.
        val last = """onLocationChanged({"lat":22.3,"lon":114.2,"buildingId":null,"floorId":null})"""
        assertEquals(last, shadowOf(webView).lastEvaluatedJavascript)
        thread { page.stopPositioning() }.join()
        idle()
        provider.updateBearing(10f)
        idle()
        // After stopPositioning nothing more is sent; the last script is still the earlier
        // location.
        assertEquals(last, shadowOf(webView).lastEvaluatedJavascript)
    }
}
