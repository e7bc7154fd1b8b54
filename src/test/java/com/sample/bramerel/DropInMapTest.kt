/*
 * Checks how the map of the drop-in view and its screens drive each other, on the replacement
 * server's venue. Taps on the map become routes on the stack, and the screen shown becomes a
 * building or floor selection and a camera move. setUp waits until the map has selected the venue
 * and zoomed to at least 15.6, so every test starts from the venue screen on a loaded map. The
 * last test swaps the frame's child for a view of its own, which the dropIn getter then returns.
 */
package com.sample.bramerel

import android.widget.FrameLayout
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.ui.DropInView
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.positioning.storeVerification
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ReplacementServer

/** The map in the drop-in view, as the Dart side opens it, on the replacement server's venue. */
@RunWith(RobolectricTestRunner::class)
class DropInMapTest : DropInSheet {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private lateinit var frame: FrameLayout
    /**
     * This is read from the frame on each access, so it follows the view that replaces the child
     * in the last test.
     */
    override val dropIn get() = frame.getChildAt(0) as DropInView

    @Before
    fun setUp() {
        ReplacementServer.start()
        storeVerification(60_000)
        frame = activity.openView()
        // the venue screen selects its venue once the map has loaded it
        awaitIdling { map.selectedVenueId == "taiKwun_v1" && map.cameraPosition.zoom >= 15.6 }
    }

    @After
    fun tearDown() {
        activity.closeViews()
        stopKoin()
    }

    @Test
    fun tapsOnAPlaceAndOnABuildingOpenTheirScreens() {
        // the renderer's part: a place the tiles would bring, on the ground floor of the first building (away from
        // the markers of the venue's events)
        val place = Feature.fromGeometry(Point.fromLngLat(114.15835, 22.28105)).apply {
            listOf("id" to "taiKwun_p01", "ref:building" to "taiKwun_b01", "ref:level" to "taiKwun_b01_G", "name" to "Gate")
                .forEach { (k, v) -> addStringProperty(k, v) }
        }
        // The feature is drawn directly on the POI layer, so the tap at the same coordinates hits
        // it.
        mapboxMap.setDrawnFeatures("bramerel-poi", listOf(place))
        tapMap(22.28105, 114.15835)
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1"), PoiDetailRoute("taiKwun_p01")), stack)
        // This point lies inside the second building with no place drawn there. It opens the
        // building screen, flagged false as a map tap, and selects the building on the map.
        tapMap(22.28065, 114.15945)
        assertEquals(BuildingDetailRoute("taiKwun_b02", false), stack.last())
        assertEquals("taiKwun_b02", map.selectedBuildingId)
    }

    @Test
    fun aTapBesideTheBuildingsOnABuildingScreenGoesBackToTheVenue() {
        // inside the building, beside the marker of an event held outdoors at its centre
        tapMap(22.2808, 114.1596)
        assertEquals(BuildingDetailRoute("taiKwun_b02", false), stack.last())
        // This point lies outside both buildings, so the building screen is popped.
        tapMap(22.2812, 114.15905)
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
        // The 2F label selects the floor whose id is the building's id followed by "_2F".
        click("2F")
        assertEquals("taiKwun_b01_2F", map.selectedFloor!!.id)
    }

    @Test
    fun theScreenShownSelectsItsBuildingOnTheMap() {
        DropInUISDKImpl.venueEventListener!!.onBuildingClick("taiKwun_b02")
        idle()
        assertEquals("taiKwun_b02_G", map.selectedFloor!!.id)
        // the camera goes to the building
        assertEquals(22.28065, mapboxMap.cameraPosition.target!!.latitude, 1e-4)
        // Closing with the building's info returns to the venue, which selects the first building
        // again.
        DropInUISDKImpl.buildingEventListener!!.onClose(BuildingInfo("taiKwun_b02", "taiKwun_v1", "B", "B"))
        idle()
        assertEquals("taiKwun_b01", map.selectedBuildingId)
    }

    @Test
    fun aBuildingLoadedAfterTheSelectionIsDrawnAndATapSelectsIt() {
        // a drop-in view of its own, its camera on the first building alone: only that one loads, and is selected
        frame.removeAllViews()
        // Worked numbers: the bounds run from 22.281, 114.1583 to 22.2816, 114.159. The second
        // building's point at 22.2806, 114.1592 lies south and east of that box, so it is not
        // loaded.
        frame.addView(DropInView(activity).apply { start(DIConfig(restrictBounds = Bounds(22.281, 114.1583, 22.2816, 114.159))) {} })
        awaitIdling { map.selectedBuildingId == "taiKwun_b01" }
        assertFalse("taiKwun_b02" in map.buildings)
        // the camera moves beside the second building: it is drawn once loaded, and a tap on it selects it
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder(mapboxMap.cameraPosition).target(LatLng(22.2807, 114.1589)).build()))
        val b02 = LatLng(22.2806, 114.1592)
        // Polls until the building outline layer has a rendered feature at b02's screen point,
        // using "drawn" as the name of the wait.
        awaitIdling("drawn") { mapboxMap.queryRenderedFeatures(mapboxMap.projection.toScreenLocation(b02), "bramerel-building-line").isNotEmpty() }
        tapMap(b02.latitude, b02.longitude)
        assertEquals("taiKwun_b02", map.selectedBuildingId)
    }
}
