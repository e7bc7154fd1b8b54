/*
 * Tests RoutePainter on a real MapView with a fake indoor map. Painting fills the route sources
 * and adds the walk overlay layers. It also registers building and floor listeners on the indoor
 * map and frames the first paragraph. focusOnKeys and changeOnFloorId then move the camera and
 * change which venue key the line opacity expression treats as active. cleanRoute removes
 * everything again, and the tests also cover the painter resource settings and cutting the route
 * at a user's location.
 */
package com.bramerel.map.mapxusmap.overlay

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import androidx.core.graphics.Insets
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource
import com.bramerel.map.mapxusmap.overlay.navi.NavigationPathDto
import com.bramerel.map.mapxusmap.overlay.navi.RouteShortener
import com.bramerel.map.mapxusmap.overlay.route.RoutePainter
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.mapbox.geojson.LineString
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoutePainterTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var map: MapboxMap
    private val style get() = map.style!!
    private val indoor = FakeIndoorMap()
    /**
     * getMapAsync returns nothing, so let only orders the steps: the callback has already set map
     * and loaded the style before the painter is built.
     */
    private val painter = MapView(context).getMapAsync { map = it; it.setStyle("asset://empty.json", null) }
        .let { RoutePainter(context, map, indoor) }

    /**
     * Returns null when the painter has not added that source.
     */
    private fun source(id: String) = style.getSourceAs<GeoJsonSource>(id)?.querySourceFeatures(null)

    /** The indoor map the painter follows: building b1 with floors f1 and f2. */
    class FakeIndoorMap : BramerelMap {
        val building = IndoorBuilding("b1", "v1", floors = listOf(FloorInfo("f1", "F1", 0), FloorInfo("f2", "F2", 1)))
        var floor: FloorInfo? = null
        val listeners = mutableListOf<Any>()
        override fun getBuildings() = mapOf("b1" to building)
        override fun getSelectedBuildingId() = floor?.let { "b1" }
        override fun getSelectedFloor() = floor
        override fun selectFloorById(floorId: String, switchingMode: Int, cameraPadding: Insets?) {
            floor = building.floors.first { it.id == floorId }
        }
        override fun addOnBuildingChangeListener(listener: BramerelMap.OnBuildingChangeListener) { listeners += listener }
        override fun removeOnBuildingChangeListener(listener: BramerelMap.OnBuildingChangeListener) { listeners -= listener }
        override fun addOnFloorChangedListener(listener: BramerelMap.OnFloorChangedListener) { listeners += listener }
        override fun removeOnFloorChangedListener(listener: BramerelMap.OnFloorChangedListener) { listeners -= listener }
    }

    /**
     * The string form of the opacity expression shows which key is currently drawn as active.
     */
    private fun lineOpacity() = style.getLayerAs<LineLayer>("maphive-route-indoor-line-layer")!!.lineOpacity.expression.toString()

    @Test
    fun paintFillsTheSourcesAddsTheLayersAndFocusSelectsTheFloor() {
        var added = 0
        painter.paintRouteUsingResult(RouteFixture.response(), object : RoutePainter.OnPainterAddedListener {
            override fun onPainterAdded() { added++ }
        })
        assertEquals(1, added)
        // The style ends up with exactly the overlay layers listed in the constants, with nothing
        // extra and nothing missing.
        assertEquals(WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS.toSet(), style.layers.map { it.id }.toSet())
        // There are four line features, one per paragraph, and eight connector points, a start and
        // an end for each paragraph.
        assertEquals(4, source("maphive-route-line-source")!!.size)
        assertEquals(8, source("maphive-route-connector-source")!!.size)
        listOf("maphive-route-start-source", "maphive-route-end-source", "bramerel-route-waypoint-source",
            "maphive-route-start-supplement-line-source", "maphive-route-end-supplement-line-source",
            "route-waypoint-supplement-line-source").forEach { assertEquals(it, 1, source(it)!!.size) }
        // The end marker belongs to f2, whose venue key is "v1-1" (venue v1, ordinal 1).
        assertEquals("v1-1", source("maphive-route-end-source")!![0].getStringProperty("key"))
        assertTrue(style.getImage("start-marker") != null && style.getImage("waypoint-marker-0") != null)
        // One building listener and one floor listener.
        assertEquals(2, indoor.listeners.size)
        // auto zoom framed the first (outdoor) paragraph; outdoor parts are then the active ones
        assertEquals(22.28, map.cameraPosition.target.latitude, 1e-6)
        assertTrue(lineOpacity().contains("outdoor"))

        painter.focusOnKeys(listOf("f2"), Insets.of(20, 20, 20, 20))
        assertEquals("f2", indoor.floor!!.id)
        // The f2 paragraph runs from (114.1706, 22.2802) to (114.1708, 22.2804), so the camera
        // centres on its midpoint (114.1707, 22.2803).
        assertEquals(22.2803, map.cameraPosition.target.latitude, 1e-6)
        assertEquals(114.1707, map.cameraPosition.target.longitude, 1e-6)
        assertTrue(map.cameraPosition.zoom > 17)
        assertTrue(lineOpacity().contains("v1-1"))
        // a floor off the route gets its key from the map's buildings
        painter.changeOnFloorId("f1")
        // f1 has ordinal 0, so its key is "v1-0".
        assertTrue(lineOpacity().contains("v1-0"))

        painter.cleanRoute()
        // Cleaning also unregisters both listeners from the indoor map.
        assertTrue(style.layers.isEmpty() && style.sources.isEmpty() && indoor.listeners.isEmpty())
        // a layer and source that a paint did not add do not keep the others on the map
        painter.paintRouteUsingResult(RouteFixture.response(), false)
        style.removeLayer("bramerel-route-waypoint-layer")
        style.removeSource("bramerel-route-waypoint-source")
        painter.cleanRoute()
        assertTrue(style.layers.isEmpty() && style.sources.isEmpty())
    }

    @Test
    fun resourceMigratesDeprecatedValuesAndTheSettersReachTheLayers() {
        val arrow = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // Only the old parameter names are given here, and their values carry over to
        // dashedLineColor, lineSymbolSize and lineSymbol.
        val migrated = RoutePainterResource(dashLineColor = Color.RED, arrowIconSize = 0.8f, arrowIcon = arrow)
        assertEquals(listOf(Color.RED, 0.8f, arrow), listOf(migrated.dashedLineColor, migrated.lineSymbolSize, migrated.lineSymbol))
        // a new value given alongside wins over the deprecated one
        assertEquals(Color.BLUE, RoutePainterResource(dashLineColor = Color.RED, dashedLineColor = Color.BLUE).dashedLineColor)

        val resource = RoutePainterResource()
        // Every setter returns the same resource, so calls can be chained. The colour string
        // "#FF0000" is parsed into Color.RED.
        assertSame(resource, resource.setIndoorLineColor("#FF0000").setDashLineColor(Color.GREEN).setAddStartDash(false)
            .setInactiveRouteOpacity(1.5f).setStartIcon(BitmapDrawable(context.resources, arrow)))
        assertEquals(listOf(Color.RED, Color.GREEN), listOf(resource.indoorLineColor, resource.dashedLineColor))

        painter.paintRouteUsingResult(RouteFixture.response(), false)
        val defaultStart = style.getImage("start-marker")
        painter.setRoutePainterResource(resource)
        // Applying a resource to a painted route registers a new start image in place of the
        // default one.
        assertNotSame(defaultStart, style.getImage("start-marker"))
        // setAddStartDash(false) hides the start supplement line.
        assertEquals("none", style.getLayerAs<LineLayer>("maphive-route-indoor-start-supplement-line-layer")!!.visibility.value)
        // the opacity is clamped to 1 before it reaches the layers
        painter.changeLayerOpacity("v1-1")
        assertTrue(lineOpacity().contains("1.0") && !lineOpacity().contains("1.5"))
        assertEquals(true, style.getLayerAs<SymbolLayer>("maphive-route-indoor-connector-layer")!!.iconAllowOverlap.value)
    }

    @Test
    fun shorteningCutsTheRouteAtTheLocationOnItsFloor() {
        val path = RouteFixture.response().paths[0]
        // The route's own indoor points are given as the indoor points to paint.
        painter.paintRouteUsingResult(path, path.indoorPoints, false)
        var cut: PathDto? = null
        val shortener = RouteShortener(NavigationPathDto(path), path, path.indoorPoints)
        shortener.setOnPathChangeListener(object : RouteShortener.OnPathChangeListener {
            override fun onPathChange(pathDto: PathDto) { cut = pathDto }
        })
        val location = Location("test").apply { latitude = 22.2803; longitude = 114.1707 }
        shortener.cutFromTheLocationProjection(IndoorLocation("b1", FloorInfo("f9", "F9", 9), location), map)
        // f9 is not on the route, so the listener is never called.
        assertNull(cut)
        // The location is the midpoint of the f2 diagonal from (114.1706, 22.2802) to (114.1708,
        // 22.2804), so the cut starts there.
        shortener.cutFromTheLocationProjection(IndoorLocation("b1", FloorInfo("f2", "F2", 1), location), map)

        val result = cut!!
        assertEquals(listOf(listOf(114.1707, 22.2803), listOf(114.1708, 22.2804)), result.points.coordinates.map { it.toList() })
        // After the cut, the intervals are counted from 0 again: the cut f2 instruction covers [0,
        // 1] and the final one [1, 1].
        assertEquals(listOf(listOf(0, 1), listOf(1, 1)), result.instructions.map { it.interval.toList() })
        val first = result.instructions[0]
        // About half the diagonal's length. The time is the distance divided by the instruction's
        // original speed, which is 20.0 per 15000.
        assertEquals(15.15, first.distance, 0.01)
        assertEquals((first.distance / (20.0 / 15000)).toLong(), first.time)
        // The path distance is the cut instruction's distance plus the last instruction's 20.0.
        assertEquals(first.distance + 20.0, result.distance, 1e-9)
        // The original start point is kept, followed by the projected point and the end point
        // twice, once from each end of the last instruction.
        assertEquals(listOf(22.28, 22.2803, 22.2804, 22.2804), result.indoorPoints.map { it.lat })
        val lines = source("maphive-route-line-source")!!
        assertEquals(1, lines.size)
        // Only the f2 paragraph is left. Its three coordinates appear to be the projected point
        // and the end point, which appears twice because of the final one-point instruction.
        assertEquals(3, (lines[0].geometry() as LineString).coordinates().size)

        // an instruction with no distance keeps its time instead of dividing by a zero speed
        path.instructions[5].distance = 0.0
        shortener.cutFromTheLocationProjection(IndoorLocation("b1", FloorInfo("f2", "F2", 1), location), map)
        assertEquals(15000L, cut!!.instructions[0].time)
    }
}
