/*
 * Drives BramerelMapMapboxImpl as a caller would, on a MapView under Robolectric, with
 * ReplacementServer supplying venues, buildings, places and routes. setUp must run in this order:
 * init the map context, start the server, store a valid token, get the MapboxMap, set a style with
 * one outdoor layer, build the map, attach its renderer to that style, and move the camera so the
 * venue and both buildings load. Each test then acts through IBramerelMap and reads the results
 * back from listeners, the selection, the camera and the style's sources and layers. It polls with
 * await, which also runs the main looper.
 */
package com.bramerel.map.mapxusmap

import android.graphics.Color
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.bramerel.map.auth.CognitoContext
import com.bramerel.map.auth.UserVerificationInfo
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions
import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.map.utils.MeasureUtil
import com.bramerel.map.mapxusmap.api.services.PoiSearch
import com.bramerel.map.mapxusmap.api.services.RoutePlanning
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningParam
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult
import com.bramerel.map.mapxusmap.model.BramerelMapState
import com.bramerel.map.mapxusmap.overlay.route.RoutePainter
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ReplacementServer

/**
 * The map as a caller builds it on the renderer stand-in, fed by the replacement server.
 */
@RunWith(RobolectricTestRunner::class)
class BramerelMapTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The one state object given to both the selector and the map, so the two see the same
     * selection.
     */
    private val state = BramerelMapState()
    private lateinit var mapView: MapView
    private lateinit var mapboxMap: MapboxMap
    private lateinit var impl: BramerelMapMapboxImpl
    private lateinit var map: IBramerelMap
    /**
     * Throws until setUp has set a style.
     */
    private val style get() = mapboxMap.style!!

    @Before
    fun setUp() {
        BramerelMapContext.init(context)
        ReplacementServer.start()
        token(60_000)
        mapView = MapView(context)
        // The callback must run before the next line, which reads mapboxMap; otherwise the
        // lateinit property would throw.
        mapView.getMapAsync { mapboxMap = it }
        mapboxMap.setStyle("asset://outdoor.json", null)
        // A layer of the style's own, so setHiddenOutdoor has something to hide.
        style.addLayer(FillLayer("outdoor-roads", "roads"))
        impl = newMap(state)
        // The renderer is bound to this style. A new style needs detachRenderer and then
        // attachRenderer, as the settings test shows.
        impl.attachRenderer(style)
        map = impl
        // between the two buildings: the camera's area brings the venue and both buildings
        camera(22.2809, 114.159, 17.0)
        // setUp only finishes once the map knows both buildings and the single venue.
        await { map.buildings.size == 2 && map.venues.size == 1 }
    }

    /** The map over this test's map view, as a caller builds it (README: The map). */
    private fun newMap(state: BramerelMapState) = BramerelMapMapboxImpl(
        mapboxMap, mapView, UiSettingsController(), BramerelSelector(mapboxMap, state), state,
        BuildingListenerDispatcher(), GestureListenerDispatcher(), BramerelCamera(mapboxMap),
        PointAnnotationManager(mapView, mapboxMap), BramerelMapOptions()
    )

    /** The licence check stays: this is what a successful verification stores (an expired one: no token). */
    private fun token(validForMs: Long) =
        CognitoContext.setVerificationInfo(UserVerificationInfo("test-token", validForMs, SystemClock.elapsedRealtime()))

    /**
     * moveCamera applies the position without animation, so zoom-dependent changes are in place
     * before the next assertion.
     */
    private fun camera(lat: Double, lon: Double, zoom: Double) = mapboxMap.moveCamera(
        CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(com.mapbox.mapboxsdk.geometry.LatLng(lat, lon)).zoom(zoom).build())
    )

    /**
     * Polls for up to ten seconds, sleeping 10 ms and running pending main-looper work on each
     * round, because results posted to the main thread arrive only when the looper runs.
     */
    private fun await(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < until)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Projects the coordinate to screen pixels and sends a down event and then an up event 20 ms
     * later at the same point. It then runs the looper so the click listeners fire.
     */
    private fun tap(lat: Double, lon: Double) {
        val p = mapboxMap.projection.toScreenLocation(com.mapbox.mapboxsdk.geometry.LatLng(lat, lon))
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, p.x, p.y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Writes the selection as venue/building/floor, with "null" for any part not selected.
     */
    private fun selection() = "${map.selectedVenueId}/${map.selectedBuildingId}/${map.selectedFloor?.id}"

    private fun features(sourceId: String, layerId: String) =
        style.getSourceAs<GeoJsonSource>(sourceId)!!.querySourceFeatures(style.getLayer(layerId)!!.filter)

    @Test
    fun selectsVenueBuildingAndFloorAndTellsTheListeners() {
        val buildings = mutableListOf<String?>()
        val floors = mutableListOf<String>()
        map.addOnBuildingChangeListener { buildings += it?.buildingId }
        map.addOnFloorChangedListener { venue, building, floor -> floors += "${venue?.id}/${building?.buildingId}/${floor?.id}" }

        // Selecting the venue picks building b01 and its G floor, and centres the camera on the
        // venue.
        map.selectVenueById("taiKwun_v1")
        assertEquals("taiKwun_v1/taiKwun_b01/taiKwun_b01_G", selection())
        assertEquals(22.281, mapboxMap.cameraPosition.target!!.latitude, 1e-4)
        map.selectBuildingById("taiKwun_b02")
        // Selecting a floor of another building switches the building too. The repeated call
        // changes nothing, so each listener hears three changes, not four.
        map.selectFloorById("taiKwun_b01_2F")
        map.selectFloorById("taiKwun_b01_2F")
        assertEquals(listOf("taiKwun_b01", "taiKwun_b02", "taiKwun_b01"), buildings)
        // substring(0, 11) cuts a floor id back to its building id, because both ids share that
        // prefix.
        assertEquals(
            listOf("taiKwun_b01_G", "taiKwun_b02_G", "taiKwun_b01_2F").map { "taiKwun_v1/${it.substring(0, 11)}/$it" }, floors
        )
        // the renderer shows the selected floor in front, and the places of that floor
        assertEquals(listOf("taiKwun_b01_2F"), features("bramerel_level", "bramerel-level-fill-front").map { it.getStringProperty("id") })
        // The features helper returns what a source holds that passes a layer's filter, which is
        // what that layer draws. Here the front level layer draws only the selected floor, and the
        // POI layer's filter names that floor.
        assertTrue(style.getLayer("bramerel-poi")!!.filter.toString().contains("taiKwun_b01_2F"))

        // floor switch mode 1 keeps the ordinal across buildings and shows it in the venue's other buildings
        map.setFloorSwitchMode(1)
        map.selectBuildingById("taiKwun_b02")
        assertEquals("taiKwun_v1/taiKwun_b02/taiKwun_b02_G", selection())
        map.selectFloorById("taiKwun_b02_1F")
        map.selectBuildingById("taiKwun_b01")
        // Back in the first building, the floor with the same ordinal as b02_1F is chosen.
        assertEquals("taiKwun_b01_1F", map.selectedFloor!!.id)
        // The level layer that is not in front now draws the other building's floor at that
        // ordinal.
        assertEquals(listOf("taiKwun_b02_1F"), features("bramerel_level", "bramerel-level-fill").map { it.getStringProperty("id") })
    }

    @Test
    fun zoomingOutBelowIndoorZoomClearsTheBuilding() {
        map.selectBuildingById("taiKwun_b01")
        val changes = mutableListOf<IndoorBuilding?>()
        map.addOnBuildingChangeListener { changes += it }
        // At zoom 15.6 the building stays selected. At 15.59 it is cleared, and the listener hears
        // null exactly once.
        camera(22.2813, 114.15865, 15.6)
        assertEquals("taiKwun_b01", map.selectedBuildingId)
        camera(22.2813, 114.15865, 15.59)
        assertNull(map.selectedBuildingId)
        assertEquals(listOf<IndoorBuilding?>(null), changes)
        // floors and places are not drawn out of indoor zoom
        assertEquals(Property.NONE, style.getLayer("bramerel-level-fill-front")!!.visibility.value)
    }

    @Test
    fun tapOnAPlaceIsAnIndoorPoiClickAndAnyOtherTapAMapClick() {
        map.selectBuildingById("taiKwun_b01")
        val pois = mutableListOf<Poi?>()
        val clicks = mutableListOf<String>()
        map.addOnIndoorPoiClickListener { pois += it }
        map.addOnMapClickedListener { _, floor, building, venue -> clicks += "${venue?.id}/${building?.buildingId}/${floor?.id}/${floor?.code}" }
        // the renderer's part: a place the tiles would bring, drawn in the place layer
        val place = Feature.fromGeometry(Point.fromLngLat(114.1586, 22.2813)).apply {
            // The properties the place layer reads: id, building and level references, names per
            // language, and a type.
            listOf("id" to "p1", "ref:building" to "taiKwun_b01", "ref:level" to "taiKwun_b01_G", "name" to "Yard",
                "name:zh-Hant" to "操場", "type" to "facility.attractions").forEach { (k, v) -> addStringProperty(k, v) }
        }
        // Puts the feature in the POI layer so that a tap there can find it.
        mapboxMap.setDrawnFeatures("bramerel-poi", listOf(place))

        tap(22.2813, 114.1586)
        val poi = pois.single()!!
        // Floor name and ordinal are not on the feature, so the map fills them in from the level
        // reference.
        assertEquals(listOf("p1", "taiKwun_b01", "taiKwun_b01_G", "G", "0", "Yard", "操場", "facility.attractions"),
            listOf(poi.id, poi.buildingId, poi.floor, poi.floorName, poi.ordinal, poi.nameMap.en, poi.nameMap.zhHant, poi.type))
        // A tap on a place counts only as a POI click, not as a map click.
        assertTrue(clicks.isEmpty())

        // A tap inside the building but away from the place is a map click carrying the venue,
        // building and floor.
        tap(22.2811, 114.1584)
        assertEquals(listOf("taiKwun_v1/taiKwun_b01/taiKwun_b01_G/G"), clicks)
        // outside the buildings: no floor, building or venue, and the gesture clears the selection
        tap(22.28095, 114.15905)
        assertEquals("null/null/null/null", clicks.last())
        assertNull(map.selectedBuildingId)
        // without a selected building the place is no indoor POI
        tap(22.2813, 114.1586)
        assertEquals(1, pois.size)
        assertEquals("null/null/null/null", clicks.last())
    }

    @Test
    fun pointAnnotationsFollowTheFloorHideShowRemoveAndAnswerTaps() {
        map.selectFloorById("taiKwun_b01_G")
        val clicked = mutableListOf<Long>()
        map.addOnBramerelPointAnnotationClickListener { clicked += it.id }
        // An annotation without a floor shows on every floor. One with a floor id shows only while
        // that floor is selected.
        val everywhere = map.addBramerelPointAnnotation(BramerelPointAnnotationOptions(LatLng(22.2812, 114.1585), title = "Meet here"))
        val upstairs = map.addBramerelPointAnnotations(
            listOf(BramerelPointAnnotationOptions(LatLng(22.2814, 114.1588), floorId = "taiKwun_b01_1F"))
        ).single()
        // Counts the features drawn with the default icon across the annotation manager's symbol
        // layers.
        fun drawn() = style.layers.filter { it.id.startsWith("mapbox-android-symbol-layer") }
            .flatMap { features(it.sourceId, it.id) }
            .filter { it.getStringProperty("icon-image") == "bramerel_annotation_default_icon_id" }.size
        // The info window image exists only while an annotation's window is open.
        fun infoWindow() = style.getImage("bramerel_info_window_icon_id")

        // On the G floor only the annotation without a floor is drawn. On 1F both are drawn.
        assertEquals(1, drawn())
        map.selectFloorById("taiKwun_b01_1F")
        assertEquals(2, drawn())
        map.hideBramerelPointAnnotation(everywhere)
        assertEquals(1, drawn())
        map.showBramerelPointAnnotations(listOf(everywhere))
        assertEquals(2, drawn())

        // Tapping an annotation tells the click listener and opens its info window. Removing that
        // annotation removes the window image too.
        tap(22.2812, 114.1585)
        assertEquals(listOf(everywhere.id), clicked)
        assertNotNull(infoWindow())
        map.removeBramerelPointAnnotation(everywhere)
        assertEquals(1, drawn())
        assertNull(infoWindow())
        assertEquals(listOf(upstairs), map.bramerelPointAnnotations)
        // Removing all annotations leaves nothing drawn.
        map.removeBramerelPointAnnotations()
        assertEquals(0, drawn())
    }

    /**
     * Exposes the provider's dispatch so the test can push locations. The building id is the first
     * 11 characters of the floor id.
     */
    class TestLocationProvider : IndoorLocationProvider() {
        fun send(lat: Double, lon: Double, floor: FloorInfo?) = dispatchIndoorLocationChange(
            IndoorLocation(floor?.let { it.id.substring(0, 11) }, floor, Location("test").apply { latitude = lat; longitude = lon; accuracy = 5f })
        )
    }

    @Test
    fun followModeShowsAndFollowsTheUsersLocation() {
        val provider = TestLocationProvider()
        map.setLocationProvider(provider)
        val modes = mutableListOf<Int>()
        map.addOnFollowUserModeChangedListener { modes += it }
        map.setLocationEnabled(true)
        map.setFollowUserMode(1)
        // Reads what the location component draws, or null when its source is absent.
        fun shown() = style.getSourceAs<GeoJsonSource>("mapbox-location-source")?.querySourceFeatures(null)?.map { it.geometry() }

        // In follow mode 1, a location selects its venue, building and floor and moves the camera
        // onto it.
        provider.send(22.2806, 114.1595, FloorInfo("taiKwun_b02_1F", "1F", 1))
        assertEquals("taiKwun_v1/taiKwun_b02/taiKwun_b02_1F", selection())
        assertEquals(22.2806, mapboxMap.cameraPosition.target!!.latitude, 1e-9)
        assertEquals(listOf(Point.fromLngLat(114.1595, 22.2806)), shown())

        // In mode 0 the camera stays where it is, and the mode listener has heard each change
        // once.
        map.setFollowUserMode(0)
        provider.send(22.2812, 114.1586, FloorInfo("taiKwun_b01_G", "G", 0))
        assertEquals(listOf(1, 0), modes)
        assertEquals(22.2806, mapboxMap.cameraPosition.target!!.latitude, 1e-9)
        // on another floor than the selected one the location is not drawn; it is once that floor is
        assertEquals(emptyList<Point>(), shown())
        map.selectFloorById("taiKwun_b01_G")
        assertEquals(listOf(Point.fromLngLat(114.1586, 22.2812)), shown())
        map.setLocationEnabled(false)
        // Disabling location removes the source, so shown() returns null instead of an empty list.
        assertNull(shown())
    }

    @Test
    fun uiSettingsAndRendererSettingsReachTheRenderer() {
        val ui = map.uiSettings
        ui.isSelectorEnabled = false
        ui.collapseCopyright = true
        assertFalse(ui.isSelectorEnabled)
        assertTrue(ui.collapseCopyright)
        map.selectBuildingById("taiKwun_b01")
        // The border is built from expressions. The check looks in the layer's expressions for the
        // selected building id, the red colour's components and the width.
        ui.setSelectedBuildingBorderStyle(BuildingBorderStyle(Expression.color(Color.RED), Expression.literal(5f)))
        fun border() = style.getLayerAs<LineLayer>("bramerel-building-line")!!.let { "${it.lineColor.expression} ${it.lineWidth.expression}" }
        assertTrue(border(), border().contains("taiKwun_b01") && border().contains("255.0, 0.0, 0.0") && border().contains("5.0"))

        // the style's own (outdoor) layer is hidden on request; the venue mask shows the non-selected venues
        map.setHiddenOutdoor(true)
        // Hiding outdoor sets the style's own layer to none. Masking makes the venue fill layer
        // visible.
        map.isMaskNonSelectedSite(true)
        assertEquals(Property.NONE, style.getLayer("outdoor-roads")!!.visibility.value)
        assertEquals(Property.VISIBLE, style.getLayer("bramerel-venue-fill")!!.visibility.value)
        // a new style: the renderer attached to it keeps the flags and the border style
        impl.detachRenderer()
        // The renderer is detached before the style changes and then attached to the new style.
        // Because the flags and the border style are held by the map, they are applied again.
        mapboxMap.setStyle("asset://outdoor.json", null)
        style.addLayer(FillLayer("outdoor-roads", "roads"))
        impl.attachRenderer(style)
        assertTrue(map.isHiddenOutdoor)
        assertEquals(Property.NONE, style.getLayer("outdoor-roads")!!.visibility.value)
        assertTrue(border(), border().contains("5.0"))
    }

    @Test
    fun aMapDestroyedBeforeAnyStyleTearsDown() {
        // Destroying a map whose renderer was never attached must not throw.
        newMap(BramerelMapState()).onDestroy()
    }

    /**
     * Runs a bounds search and waits for the listener's result. Only onGetPoiResult is used.
     */
    private fun search(option: PoiBoundSearchOption): PoiResult {
        var result: PoiResult? = null
        PoiSearch.newInstance().apply {
            setPoiSearchResultListener(object : PoiSearch.PoiSearchResultListener {
                override fun onGetPoiResult(poiResult: PoiResult?) { result = poiResult }
                override fun onGetPoiByOrientationResult(orientationResult: PoiOrientationResult?) {}
                override fun onGetPoiDetailResult(detailResult: PoiDetailResult?) {}
                override fun onPoiCategoriesResult(categoryResult: PoiCategoryResult?) {}
            })
            searchInBound(option)
        }
        await { result != null }
        return result!!
    }

    /**
     * The same pattern for route planning: the listener stores the result, and await polls for it.
     */
    private fun route(param: RoutePlanningParam): RoutePlanningResult {
        var result: RoutePlanningResult? = null
        RoutePlanning.newInstance().apply {
            setRoutePlanningListener(object : RoutePlanning.RoutePlanningResultListener {
                override fun onGetRoutePlanningResult(planned: RoutePlanningResult) { result = planned }
            })
            route(param)
        }
        await { result != null }
        return result!!
    }

    /**
     * The bounds used by the paging, empty-search and failure checks.
     */
    private val barrackBlock = LatLngBounds(LatLng(22.2804, 114.1591), LatLng(22.2809, 114.1598))

    @Test
    fun poiSearchInBoundsPagesTheReplacementsPlaces() {
        // Six places at four per page: page two holds the last two, and the result reports page 2
        // of 2.
        val page2 = search(PoiBoundSearchOption().bound(barrackBlock).keyword("").pageCapacity(4).pageNum(2))
        assertEquals(listOf(0, 6, 2, 2), listOf(page2.status, page2.totalNum, page2.totalPageNum, page2.currentPageNum))
        assertEquals(listOf("taiKwun_p12", "taiKwun_p15"), page2.allPoi.map { it.poiId })
        assertEquals("1F", page2.allPoi[1].floor)
        val venue = LatLngBounds(LatLng(22.2802, 114.1581), LatLng(22.2818, 114.16))
        // A keyword in Traditional Chinese matches places by their localized names, while nameMap
        // still gives the English name.
        val toilets = search(PoiBoundSearchOption().bound(venue).keyword("洗手間"))
        assertEquals(listOf("taiKwun_p05", "taiKwun_p06"), toilets.allPoi.map { it.poiId })
        assertEquals("Toilet 1F", toilets.allPoi[1].nameMap!!.en)
    }

    @Test
    fun routePlanningWalksThroughGatesAndConnectorsAndPaints() {
        // Coordinates are given longitude first. The start and end floors are in different
        // buildings.
        val from = RoutePlanningPoint(114.1585, 22.2812, "taiKwun_b01_1F")
        val to = RoutePlanningPoint(114.1595, 22.2806, "taiKwun_b02_1F")
        // The third argument is a waypoint without a floor, and the last one is the travel mode.
        val result = route(RoutePlanningParam(from, to, listOf(RoutePlanningPoint(114.159, 22.28085)), "wheelchair"))
        assertEquals(0, result.status)
        assertEquals(listOf(from, to), listOf(result.fromPoint, result.toPoint))
        val path = result.routeResponseDto.paths.single()
        val instructions = path.instructions
        // down to the ground floor, out, to the waypoint, in, up and to the end
        assertEquals(listOf(0, -100, 0, 201, 5, 200, 100, 0, 4), instructions.map { it.sign })
        assertEquals(listOf("elevator", "elevator"), instructions.filter { it.sign in listOf(-100, 100) }.map { it.type })
        // Of the two instructions with signs 201 and 200, the first has no floor id and the second
        // names b02's G floor.
        assertEquals(listOf(null, "taiKwun_b02_G"), instructions.filter { it.sign in listOf(201, 200) }.map { it.floorId })
        // the intervals chain over the points; distance and time are the instructions' sums
        val n = path.points.coordinates.size
        assertEquals(n, path.indoorPoints.size)
        // Each instruction starts where the previous one ends, and the last instruction has zero
        // length at the final point.
        instructions.zipWithNext { a, b -> assertEquals(a.interval[1], b.interval[0]) }
        assertEquals(listOf(0, n - 1, n - 1), listOf(instructions.first().interval[0], instructions.last().interval[0], instructions.last().interval[1]))
        // The path totals must equal the sums over the instructions: distance within 1e-6, time
        // exactly.
        assertEquals(instructions.sumOf { it.distance }, path.distance, 1e-6)
        assertEquals(instructions.sumOf { it.time }, path.time)
        // The walked distance is longer than the straight line from start to end.
        assertTrue(path.distance > MeasureUtil.distance(LatLng(22.2812, 114.1585), LatLng(22.2806, 114.1595)))
        // requestPoints holds the start, the waypoint and the end.
        assertEquals(3, path.requestPoints.size)

        // the route painter takes the path, with the map as its indoor map
        RoutePainter(context, mapboxMap, map).paintRouteUsingResult(result.routeResponseDto, false)
        // The painter, given the map as its indoor map, draws the path into the route line source.
        assertTrue(style.getSourceAs<GeoJsonSource>("maphive-route-line-source")!!.querySourceFeatures(null).isNotEmpty())
    }

    @Test
    fun unknownIdsEmptySearchesAndFailedRequestsChangeNothing() {
        map.selectFloorById("taiKwun_b01_G")
        var told = 0
        map.addOnBuildingChangeListener { told++ }
        map.addOnFloorChangedListener { _, _, _ -> told++ }
        // Unknown ids leave the selection as it was and tell no listener.
        map.selectVenueById("nowhere")
        map.selectBuildingById("nowhere")
        map.selectFloorById("nowhere")
        assertEquals(listOf("taiKwun_v1/taiKwun_b01/taiKwun_b01_G", "0"), listOf(selection(), "$told"))

        val empty = search(PoiBoundSearchOption().bound(barrackBlock).keyword("no such place"))
        assertEquals(listOf(0, 0, 0), listOf(empty.status, empty.totalNum, empty.allPoi.size))
        // A route from an unknown floor comes back with status 404, an error naming the unknown
        // floor, and no response.
        val unknownFloor = route(RoutePlanningParam(RoutePlanningPoint(114.1585, 22.2812, "nowhere"), RoutePlanningPoint(114.1595, 22.2806)))
        assertEquals(404, unknownFloor.status)
        assertTrue(unknownFloor.error, unknownFloor.error.contains("unknown floor"))
        assertNull(unknownFloor.routeResponseDto)

        // without a token no request is sent: the search fails
        token(0)
        // With an expired token the search fails with a non-zero status, an error and null places.
        val failed = search(PoiBoundSearchOption().bound(barrackBlock))
        assertNotEquals(0, failed.status)
        assertNotNull(failed.error)
        assertNull(failed.allPoi)
    }
}
