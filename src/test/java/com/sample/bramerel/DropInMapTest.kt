package com.sample.bramerel

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.ui.DropInView
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.map.auth.CognitoContext
import com.bramerel.map.auth.UserVerificationInfo
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ReplacementServer
import java.time.Duration

/** The map in the drop-in view, as the Dart side opens it, on the replacement server's venue. */
@RunWith(RobolectricTestRunner::class)
class DropInMapTest {
    private val params = mapOf(
        "width" to 360, "height" to 640, "androidBottomSheetPeekDPHeight" to 150,
        "type" to "venue", "mapId" to "poi_1", "initMapId" to "taiKwun_v1", "language" to "en"
    )
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private lateinit var frame: FrameLayout
    private val dropIn get() = frame.getChildAt(0) as DropInView
    private val map get() = dropIn.map
    private val stack get() = dropIn.naviController.backStack.toList()
    private val mapboxMap: MapboxMap
        get() {
            var ready: MapboxMap? = null
            ((dropIn.getChildAt(0) as FrameLayout).getChildAt(0) as MapView).getMapAsync { ready = it }
            return ready!!
        }

    @Before
    fun setUp() {
        ReplacementServer.start()
        // the licence check stays: this is what a successful verification stores
        CognitoContext.setVerificationInfo(UserVerificationInfo("test-token", 60_000, SystemClock.elapsedRealtime()))
        frame = activity.flutterEngine.platformViewsController.createView(0, MainActivity.VIEW_TYPE, params).view as FrameLayout
        // the venue screen selects its venue once the map has loaded it
        await { map.selectedVenueId == "taiKwun_v1" && map.cameraPosition.zoom >= 15.6 }
    }

    @After
    fun tearDown() {
        idle()
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun await(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < until)
            Thread.sleep(10)
            idle()
        }
    }

    /** A tap on the view at the place: the sheet lets it through to the map above its top. */
    private fun tap(lat: Double, lon: Double) {
        val p = mapboxMap.projection.toScreenLocation(LatLng(lat, lon))
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, p.x, p.y, 0))
        idle()
    }

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
    private fun shown() = nodes(((dropIn.getChildAt(1) as ComposeView).getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
    private fun texts(n: List<SemanticsNode> = shown()) = n.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    @Test
    fun tapsOnAPlaceAndOnABuildingOpenTheirScreens() {
        // the renderer's part: a place the tiles would bring, on the ground floor of the first building (away from
        // the markers of the venue's events)
        val place = Feature.fromGeometry(Point.fromLngLat(114.15835, 22.28105)).apply {
            listOf("id" to "taiKwun_p01", "ref:building" to "taiKwun_b01", "ref:level" to "taiKwun_b01_G", "name" to "Gate")
                .forEach { (k, v) -> addStringProperty(k, v) }
        }
        mapboxMap.setDrawnFeatures("bramerel-poi", listOf(place))
        tap(22.28105, 114.15835)
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1"), PoiDetailRoute("taiKwun_p01")), stack)
        tap(22.28065, 114.15945)
        assertEquals(BuildingDetailRoute("taiKwun_b02", false), stack.last())
        assertEquals("taiKwun_b02", map.selectedBuildingId)
    }

    @Test
    fun aTapBesideTheBuildingsOnABuildingScreenGoesBackToTheVenue() {
        // inside the building, beside the marker of an event held outdoors at its centre
        tap(22.2808, 114.1596)
        assertEquals(BuildingDetailRoute("taiKwun_b02", false), stack.last())
        tap(22.2812, 114.15905)
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1")), stack)
        // the venue screen selects the venue again, with its first building
        idle()
        assertEquals("taiKwun_b01", map.selectedBuildingId)
    }

    @Test
    fun theFloorSelectorChangesTheMapsFloor() {
        DropInUISDKImpl.venueEventListener!!.onBuildingClick("taiKwun_b01")
        idle()
        assertTrue(texts().toString(), texts().containsAll(listOf("G", "1F", "2F")))
        shown().last { SemanticsActions.OnClick in it.config && "2F" in texts(nodes(it)) }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        assertEquals("taiKwun_b01_2F", map.selectedFloor!!.id)
    }

    @Test
    fun theScreenShownSelectsItsBuildingOnTheMap() {
        DropInUISDKImpl.venueEventListener!!.onBuildingClick("taiKwun_b02")
        idle()
        assertEquals("taiKwun_b02_G", map.selectedFloor!!.id)
        // the camera goes to the building
        assertEquals(22.28065, mapboxMap.cameraPosition.target!!.latitude, 1e-4)
        DropInUISDKImpl.buildingEventListener!!.onClose(BuildingInfo("taiKwun_b02", "taiKwun_v1", "B", "B"))
        idle()
        assertEquals("taiKwun_b01", map.selectedBuildingId)
    }
}
