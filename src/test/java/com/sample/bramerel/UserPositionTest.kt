/*
 * Checks the user's position in the drop-in view, fed by faked Wi-Fi scans, rotation-vector and
 * accelerometer samples, and GPS fixes. Each test calls open, which grants location permissions
 * (unless asked not to), opens the view and waits until positioning has registered its Wi-Fi
 * receiver, both sensor listeners and a location listener. The tests then read the fix from
 * dropIn.positioning.location, the dot and accuracy sources from the map's style, and the painted
 * route line. tearDown removes the view, which also stops positioning, as the first test asserts.
 */
package com.sample.bramerel

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.bridge.AndroidInterface
import com.bramerel.dropin.core.ui.DropInView
import com.bramerel.dropin.core.ui.component.DropInBottomSheetState
import com.bramerel.dropin.core.ui.route.DropInContext
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute
import com.bramerel.dropin.core.ui.screen.web.WebContainerScreen
import com.bramerel.dropin.core.viewmodel.core.NavigationThings
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.map.mapxusmap.FollowUserModeController.Companion.ACCURACY_SOURCE_ID
import com.bramerel.map.mapxusmap.FollowUserModeController.Companion.SOURCE_ID
import com.bramerel.positioning.ap
import com.bramerel.positioning.await
import com.bramerel.positioning.headquartersGround
import com.bramerel.positioning.positioning.StepCounterSensor
import com.bramerel.positioning.positioning.WifiSensor
import com.bramerel.positioning.resetSensors
import com.bramerel.positioning.scan
import com.bramerel.positioning.storeVerification
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfMeasurement
import com.mapbox.turf.TurfMisc
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import server.ReplacementServer

/** The user's position in the drop-in view as the Dart side opens it, from Wi-Fi scans and sensors. */
@RunWith(RobolectricTestRunner::class)
class UserPositionTest : DropInSheet {
    private val app = RuntimeEnvironment.getApplication()
    private val sensors = app.getSystemService(SensorManager::class.java)!!
    private val locations = app.getSystemService(LocationManager::class.java)!!
    private lateinit var activity: MainActivity
    private lateinit var frame: FrameLayout
    /**
     * Present only after open, which sets frame; before that, the lateinit throws.
     */
    override val dropIn get() = frame.getChildAt(0) as DropInView
    /** The user's dot on the map, if drawn. */
    private val dot get() = mapboxMap.style?.getSourceAs<GeoJsonSource>(SOURCE_ID)?.querySourceFeatures(null)?.map { it.geometry() as Point }
    /**
     * Timestamp in milliseconds for the next accelerometer sample. It only grows within a test,
     * and each test starts again at 1 s because JUnit makes a new instance per test.
     */
    private var stepTime = 1_000L

    @Before
    fun setUp() {
        resetSensors()
        ReplacementServer.start()
        storeVerification()
        // These two sensors give the two listeners that open waits for.
        listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ROTATION_VECTOR).forEach { shadowOf(sensors).addSensor(ShadowSensor.newInstance(it)) }
    }

    @After
    fun tearDown() {
        frame.removeAllViews()
        shadowOf(Looper.getMainLooper()).idle()
        stopKoin()
    }

    private fun open(granted: Boolean = true) {
        // Permissions are granted before the activity is built, so positioning can start once the
        // view opens.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        frame = activity.openView()
        // The zoom threshold waits for the camera to settle on the venue, not just for the venue
        // to be selected.
        await("venue shown") { map.selectedVenueId == "taiKwun_v1" && map.cameraPosition.zoom >= 15.6 }
        if (granted) await("positioning started") {
            WifiSensor.instance?.receiverRegistered == true && shadowOf(sensors).listeners.size == 2 &&
                shadowOf(locations).getLocationUpdateListeners().isNotEmpty()
        }
    }

    /**
     * Waits until the current fix's floor id equals floorId. A null floorId therefore waits for a
     * fix with no floor, and no fix at all never matches.
     */
    private fun locatedAt(floorId: String?) = await("located on $floorId") {
        dropIn.positioning.location.value?.let { it.floorInfo?.id == floorId } == true
    }

    /**
     * The distance is Location.distanceTo in metres. A null point fails with its text, "null", as
     * the message.
     */
    private fun near(lat: Double, lon: Double, point: Point?, metres: Double) =
        assertTrue("$point", point != null && Location("").apply { latitude = lat; longitude = lon }
            .distanceTo(Location("").apply { latitude = point.latitude(); longitude = point.longitude() }) < metres)

    /**
     * Sends a rotation-vector sample for a turn of -degrees about the device's z axis. For 90,
     * half is -π/4 and the values are (0, 0, -0.707, 0.707), which the tests expect to read as a
     * bearing of 90.
     */
    private fun face(degrees: Double) {
        val half = Math.toRadians(-degrees) / 2
        val rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)!!
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
            .setValues(floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat())).build(), rotation)
    }

    /** One stride through the step counter's accelerometer processing (20 ms samples). */
    private fun stride() {
        val counter = StepCounterSensor.instance
        // 50 samples of gravity alone span 1 s; then 30 samples add a sine of 5 m/s² with a
        // 25-sample (0.5 s) period. Each stride moves stepTime on by 80 × 20 = 1600 ms.
        repeat(50) { counter.processSample(floatArrayOf(0f, 0f, 9.81f), stepTime, 3); stepTime += 20 }
        repeat(30) { counter.processSample(floatArrayOf(0f, 0f, 9.81f + 5f * sin(2 * PI * it / 25).toFloat()), stepTime, 3); stepTime += 20 }
    }

    @Test
    fun theMapShowsAndFollowsTheUserUntilTheViewGoes() {
        open()
        scan(app, *headquartersGround)
        await("dot") { dot?.isNotEmpty() == true }
        val fix = dropIn.positioning.location.value!!
        assertEquals("taiKwun_b01", fix.building)
        near(22.2813, 114.1586, dot!!.single(), 20.0)
        // with the fix's accuracy around it (at least 1 m when none)
        val ring = mapboxMap.style!!.getSourceAs<GeoJsonSource>(ACCURACY_SOURCE_ID)!!.querySourceFeatures(null).single().geometry() as Polygon
        // No corner of the accuracy ring lies within 1.5 m of the dot, so even with no accuracy
        // the ring has a visible size.
        assertFalse(ring.coordinates()[0].any { TurfMeasurement.distance(it, dot!!.single(), TurfConstants.UNIT_METERS) < 1.5 })
        // The camera target is within 0.1 m of the fix, so the map follows the user.
        near(fix.latitude, fix.longitude, Point.fromLngLat(mapboxMap.cameraPosition.target!!.longitude, mapboxMap.cameraPosition.target!!.latitude), 0.1)
        assertEquals("taiKwun_b01_G", map.selectedFloor!!.id)

        // heard in the other building, a floor up: the map selects that floor and the camera goes there
        scan(app, ap("02:7a:02:01:00:01", -61), ap("02:7a:02:01:00:02", -72), ap("02:7a:02:00:00:01", -76))
        // Waits for the floor, since the map selects it only when the new fix arrives.
        await("followed") { map.selectedFloor?.id == "taiKwun_b02_1F" }
        near(22.2806, 114.1593, dot!!.single(), 20.0)
        near(22.2806, 114.1593, mapboxMap.cameraPosition.target!!.let { Point.fromLngLat(it.longitude, it.latitude) }, 20.0)

        // the view goes: positioning stops with it
        frame.removeView(dropIn)
        assertFalse(WifiSensor.instance.receiverRegistered)
        assertTrue(shadowOf(sensors).listeners.isEmpty())
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty())
    }

    @Test
    fun theFloorChosenOnTheMapIsTheUsersFloorForPositioning() {
        open()
        scan(app, *headquartersGround)
        locatedAt("taiKwun_b01_G")
        map.selectFloorById("taiKwun_b01_2F")
        // Runs the floor change on the main looper before the next step is predicted.
        shadowOf(Looper.getMainLooper()).idle()
        // the next step is predicted on the chosen floor, and the map stays there
        stride()
        locatedAt("taiKwun_b01_2F")
        assertEquals("taiKwun_b01_2F", map.selectedFloor!!.id)
        // Only one dot remains after the floor change.
        assertEquals(1, dot!!.size)
    }

    @Test
    fun theOneMapPageGetsTheUsersLocationAndBearingWhileItAsks() {
        open()
        val screen = ComposeView(activity)
        val things = NavigationThings(DropInUISDKImpl.config, null, null)
        // A context built by hand, so that WebContainerScreen can run outside the view's own
        // navigation while sharing its map and positioning.
        val context = DropInContext(things.config, dropIn.naviController, DropInBottomSheetState(), map, mutableStateOf(null), dropIn.positioning)
        screen.setContent { CompositionLocalProvider(LocalDropInContext provides context) { WebContainerScreen(things, {}, {}) } }
        activity.addContentView(screen, ViewGroup.LayoutParams(360, 640))
        shadowOf(Looper.getMainLooper()).idle()
        val page = shadowOf(webViewIn(screen)!!)
        // Called off the main thread, as the page's calls to the interface arrive.
        thread { (page.getJavascriptInterface(AndroidInterface.NAME) as AndroidInterface).startPositioning() }.join()
        scan(app, *headquartersGround)
        await("location sent") { page.lastEvaluatedJavascript?.startsWith("onLocationChanged(") == true }
        // The call ends with the fix's building and floor in its JSON.
        assertTrue(page.lastEvaluatedJavascript, page.lastEvaluatedJavascript.endsWith(""""buildingId":"taiKwun_b01","floorId":"taiKwun_b01_G"})"""))
        face(90.0)
        await("bearing sent") { page.lastEvaluatedJavascript?.startsWith("onBearingChanged(") == true }
        // The bearing is the number inside onBearingChanged( ... ).
        assertEquals(90.0, page.lastEvaluatedJavascript.removeSurrounding("onBearingChanged(", ")").toDouble(), 0.01)
    }

    @Test
    fun theLandingPageListsTheVenuesNearTheUser() {
        open()
        // With an empty back stack the view shows its landing page, which lists venues near the
        // fix.
        dropIn.naviController.backStack.clear()
        scan(app, *headquartersGround)
        locatedAt("taiKwun_b01_G")
        await("nearby venues shown") {
            // Idles on every check, so the list can be recomposed once the venues' replies arrive.
            shadowOf(Looper.getMainLooper()).idle()
            texts().containsAll(listOf("Suggestions", "Tai Kwun", "Sheung Wan Harbour Hall", "Wan Chai Market Hall"))
        }
    }

    /** The painted route's lines, as RoutePainter puts them in its source. */
    private fun routeLines() = mapboxMap.style!!.getSourceAs<GeoJsonSource>("maphive-route-line-source")?.querySourceFeatures(null).orEmpty()
        .map { (it.geometry() as LineString).coordinates() }

    /** Located on G, the route to a place on 2F of the same building; with roadSnap, the config's snap range. */
    private fun routeUpstairs(roadSnap: Double? = null): List<List<Point>> {
        open()
        // Restarts the view with the snap range in the config before locating; the empty lambda
        // does no navigation.
        roadSnap?.let { dropIn.start(DropInUISDKImpl.config.copy(roadSnap = it)) {} }
        scan(app, *headquartersGround)
        locatedAt("taiKwun_b01_G")
        val hilltop = DirectPoint("Hilltop Dining Room", Coordinate(22.2814, 114.1587), "taiKwun_b01", "taiKwun_b01_2F", "taiKwun_v1", 2, DirectPoint.Type.POI, "taiKwun_p11")
        dropIn.naviController.navigateTo(RouteNavigationRoute(hilltop, "taiKwun_v1"))
        await("route painted") { routeLines().isNotEmpty() }
        return routeLines()
    }

    @Test
    fun aRouteStartsAtTheUsersLocation() {
        val lines = routeUpstairs()
        val here = dropIn.positioning.location.value!!
        // from the user on G (no way in from outdoors) up to the place on 2F
        assertEquals(2, lines.size)
        assertEquals(Point.fromLngLat(here.longitude, here.latitude), lines.first().first())
        near(22.2814, 114.1587, lines.last().last(), 0.1)
    }

    @Test
    fun theRouteIsShortenedAsTheUserWalksAlongIt() {
        val before = routeUpstairs().first()
        face(90.0) // towards the stairs
        // Three strides towards the stairs move the fix east, which gives the larger longitude
        // checked below.
        repeat(3) { stride() }
        await("shortened") { routeLines().first().first() != before.first() }
        // it begins where the user now is, nearer the stairs, and goes on as before
        val after = routeLines().first()
        val here = dropIn.positioning.location.value!!
        assertEquals(Point.fromLngLat(here.longitude, here.latitude), after.first())
        assertTrue(after.first().longitude() > before.first().longitude())
        // Only the first point changes; the rest of the first line stays as it was.
        assertEquals(before.drop(1), after.drop(1))
    }

    @Test
    fun withRoadSnapTheRouteIsCutWhereTheUserSnapsOntoIt() {
        val before = routeUpstairs(roadSnap = 3.0).first()
        face(45.0) // beside the way to the stairs
        repeat(3) { stride() }
        await("shortened") { routeLines().first().first() != before.first() }
        // it begins on the way, where the user snaps onto it, not where the user is
        val start = routeLines().first().first()
        val here = dropIn.positioning.location.value!!
        // With a 3 m snap range, the line begins at the point on the way nearest the user, which
        // is 0 m off the old first line and within 3 m of the fix.
        assertFalse(start == Point.fromLngLat(here.longitude, here.latitude))
        near(here.latitude, here.longitude, start, 3.0)
        assertEquals(0.0, offTheWay(start.latitude(), start.longitude(), before), 0.01)
        // walking away from the way: a fix farther off than the snap range leaves the route as it is
        face(0.0)
        repeat(6) { stride() }
        // Steps until the fix is more than 3.5 m from the old line, so it is beyond the 3 m snap
        // range.
        await("walked off") { dropIn.positioning.location.value!!.let { offTheWay(it.latitude, it.longitude, before) } > 3.5 }
        shadowOf(Looper.getMainLooper()).idle()
        val cut = routeLines()
        val off = dropIn.positioning.location.value
        // One more stride gives a new fix; the lines must match those recorded before it.
        stride()
        await("stepped") { dropIn.positioning.location.value != off }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(cut, routeLines())
    }

    /**
     * Distance in metres from the point to the nearest point on the way.
     */
    private fun offTheWay(lat: Double, lon: Double, way: List<Point>) = Point.fromLngLat(lon, lat).let {
        TurfMeasurement.distance(it, TurfMisc.nearestPointOnLine(it, way).geometry() as Point, TurfConstants.UNIT_METERS)
    }

    @Test
    fun withoutTheLocationPermissionsNothingIsPositioned() {
        open(granted = false)
        scan(app, *headquartersGround)
        shadowOf(Looper.getMainLooper()).idle()
        // Without permissions, no Wi-Fi sensor is made and no sensor listener is registered, so a
        // scan produces no fix.
        assertNull(WifiSensor.instance)
        assertTrue(shadowOf(sensors).listeners.isEmpty())
        assertNull(dropIn.positioning.location.value)
        assertNull(dot)
    }

    @Test
    fun outsideAnyVenueTheUserIsShownOutdoors() {
        open()
        scan(app, *headquartersGround)
        locatedAt("taiKwun_b01_G")
        // access points no venue knows, and GPS fixes south of the venue
        scan(app, ap("02:00:00:00:00:99", -50, micros = 2))
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        await("outdoors") {
            // Each GPS fix is a second newer than the last, with its time and elapsed time taken
            // from the advanced clock.
            ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS)
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 22.2800; longitude = 114.1580; accuracy = 8f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            })
            dropIn.positioning.location.value?.building == null
        }
        // The outdoor fix has neither a building nor a floor.
        assertNull(dropIn.positioning.location.value!!.floorInfo)
        // shown whatever floor the map shows, and followed
        near(22.2800, 114.1580, dot!!.single(), 1.0)
        near(22.2800, 114.1580, mapboxMap.cameraPosition.target!!.let { Point.fromLngLat(it.longitude, it.latitude) }, 1.0)
    }
}
