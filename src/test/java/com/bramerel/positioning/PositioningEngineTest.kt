/*
 * Runs the positioning engine end to end under Robolectric, with shadow sensors, a shadow location
 * manager and Wi-Fi broadcasts feeding a DefaultSensorReader. The tests check the fixes its
 * listener receives and the events its observer receives. Before each test the sensor singletons
 * are cleared, ReplacementServer is started and a verification result is stored, in that order.
 * Helper methods turn the device, walk one stride and send GPS fixes, and each one moves its own
 * clock forward so readings stay time-ordered. Two tests skip the reader and call
 * IndoorKalmanPositioner and SiteDetector directly.
 */
package com.bramerel.positioning

import android.Manifest
import android.content.ContextWrapper
import android.content.res.Resources
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import com.bramerel.positioning.positioning.*
import com.bramerel.positioning.positioning.api.ErrorInfo
import com.bramerel.positioning.positioning.model.dto.LatLon
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import server.ReplacementServer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class PositioningEngineTest {

    private val context = RuntimeEnvironment.getApplication()
    private val sensors = context.getSystemService(SensorManager::class.java)!!
    private val locations = context.getSystemService(LocationManager::class.java)!!
    private val logger = PositioningLogger.getInstance(context)
    /**
     * Callbacks append to these lists while the test thread reads them inside await, so
     * copy-on-write lists let both happen without locking.
     */
    private val fixes = CopyOnWriteArrayList<PositionFix>()
    private val events = CopyOnWriteArrayList<String>()
    private val observer = object : PositioningObserver() {
        override fun onLocate(venueId: String, buildingId: String, floor: Floor, values: Map<LatLon, Double>, timestamp: Long) {
            // Records ids plus the sum of the candidate weights to three decimals, so a test can
            // check that the weights add up to 1.000 without comparing individual positions.
            events += "locate $venueId $buildingId ${floor.id} ${"%.3f".format(values.values.sum())}"
        }
        override fun onIOChange(time: Long, isOutdoor: Boolean) { events += "outdoor $isOutdoor" }
        override fun onError(error: ErrorInfo) { events += "error ${error.code}" }
    }
    /**
     * Kept so tearDown can release the reader a test started; it stays null in tests that never
     * call startEngine.
     */
    private var engine: DefaultSensorReader? = null
    /**
     * Timestamp in ms for the step counter's samples; one stride adds 80 × 20 = 1600 ms, so later
     * strides always come after earlier ones.
     */
    private var stepTime = 1_000L

    @Before
    fun setUp() {
        // Clears the singletons first, so the reader built in this test creates new sensors
        // instead of reusing another test's.
        resetSensors()
        ReplacementServer.start()
        // A valid verification lets the licence check pass;
        // locatingFailuresReachObserversAsErrorCodes overrides it with an expired one.
        storeVerification()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun tearDown() {
        engine?.release()
    }

    /**
     * The shadow sensors are added before startSensor so both hardware listeners can register. The
     * await blocks until the Wi-Fi receiver, both sensor listeners and a location listener are in
     * place, because startup finishes on other threads.
     */
    private fun startEngine() = DefaultSensorReader(context).also {
        listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ROTATION_VECTOR).forEach { type -> shadowOf(sensors).addSensor(ShadowSensor.newInstance(type)) }
        engine = it
        it.addObserver(observer)
        it.addListener { fix -> fixes += fix }
        it.startSensor()
        await("sensors started") {
            WifiSensor.instance?.receiverRegistered == true && shadowOf(sensors).listeners.size == 2 &&
                shadowOf(locations).getLocationUpdateListeners().isNotEmpty()
        }
    }

    /** Turns the device (flat) to face the heading, through the rotation vector sensor. */
    private fun face(degrees: Double) {
        // A flat device turned about z has the quaternion (0, 0, sin(θ/2), cos(θ/2)) with θ the
        // negated heading; for 90° this gives half = −π/4 and values (0, 0, −0.707, 0.707).
        val half = Math.toRadians(-degrees) / 2
        val rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)!!
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
            .setValues(floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat())).build(), rotation)
    }

    /** One stride through the step counter's accelerometer processing (20 ms samples); returns the steps counted. */
    private fun stride(): Int {
        // Calls processSample directly instead of sending events, so sample times come from
        // stepTime rather than from the wall clock.
        val counter = StepCounterSensor.instance
        val before = counter.stepCount
        // 50 flat samples, 20 ms apart: one second at rest.
        repeat(50) { counter.processSample(floatArrayOf(0f, 0f, 9.81f), stepTime, 3); stepTime += 20 }
        // 30 samples of a 5 m/s² sine with a 25-sample (500 ms) period: one full oscillation and a
        // fifth.
        repeat(30) { counter.processSample(floatArrayOf(0f, 0f, 9.81f + 5f * sin(2 * PI * it / 25).toFloat()), stepTime, 3); stepTime += 20 }
        return counter.stepCount - before
    }

    /** A GPS fix, a second after the last one (GpsSensor asks for one a second). */
    private fun gps(lat: Double, lon: Double, accuracy: Float) = ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS).also {
        // The fix carries both wall-clock time and elapsed realtime from the advanced clock, so
        // each fix is one second newer than the last.
        shadowOf(locations).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; this.accuracy = accuracy; time = System.currentTimeMillis()
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos() })
    }

    /**
     * Distance in metres as a Double, so assertEquals can take a delta.
     */
    private fun PositionFix.metresTo(other: Location) = distanceTo(other).toDouble()

    @Test
    fun wifiScansAreLocatedIndoorsAndStepsMoveTheFix() {
        val engine = startEngine()
        // Three access points heard at a reference point on the ground floor of the sample radio
        // map.
        scan(context, *headquartersGround)
        // Waits for the fix and for both the outdoor event and the locate event.
        await("indoor fix") { fixes.isNotEmpty() && events.size >= 2 }
        // The indoor/outdoor change must be reported before the locate, and the candidate weights
        // must sum to 1.000.
        assertEquals(listOf("outdoor false", "locate taiKwun_v1 taiKwun_b01 taiKwun_b01_G 1.000"), events)
        val first = fixes.single()
        assertEquals(listOf("taiKwun_v1", "taiKwun_b01", "taiKwun_b01_G"), listOf(first.venueId, first.buildingId, first.floor.id))
        // The fix only has to fall inside a small box around the reference point, not at an exact
        // coordinate.
        assertTrue(first.latitude in 22.2810..22.2816 && first.longitude in 114.1583..114.1590)
        assertEquals("taiKwun_b01_G", engine.floorInfo.id)
        // locationSample follows the latest fix exactly.
        assertEquals(first.longitude, engine.locationSample.longitude, 0.0)

        face(90.0)
        val steps = stride()
        assertTrue(steps >= 1)
        // Each counted step adds one predicted fix.
        await("predicted fix") { fixes.size == 1 + steps }
        // Each step moves the fix 0.7 m; two steps, for example, give 1.4 m ± 0.05.
        assertEquals(0.7 * steps, fixes.last().metresTo(first), 0.05)
        // Facing 90° makes the fixes move east within 2°, which shows the prediction uses the
        // heading set by face.
        assertEquals(90.0, first.bearingTo(fixes.last()).toDouble(), 2.0)

        // access points the radio map does not know: outdoors, no indoor service (no GNSS hardware)
        scan(context, ap("02:00:00:00:00:99", -50))
        await("outdoor") { "error 106" in events }
        // drop(2) skips the two indoor events asserted earlier.
        assertEquals(listOf("outdoor true", "error 106"), events.drop(2))
    }

    @Test
    fun gpsFixesAreFusedOutdoors() {
        startEngine()
        // The GPS provider is enabled so simulated fixes reach the reader's location listener.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gps(22.2800, 114.1580, 8f)
        await("first fix") { fixes.size == 1 }
        val first = fixes[0]
        // The first GPS fix passes through unchanged, accuracy included.
        assertEquals(listOf(22.2800, 114.1580, 8.0), listOf(first.latitude, first.longitude, first.accuracy.toDouble()))
        // An outdoor fix has no building id.
        assertNull(first.buildingId)
        // the same accuracy again 5 m north: the filter settles half way
        gps(22.2800 + 5 / 111_195.0, 114.1580, 8f)
        await("corrected fix") { fixes.size == 2 }
        // Equal accuracies weight the old estimate and the new fix equally: 5 m × 0.5 = 2.5 m.
        assertEquals(2.5, fixes[1].metresTo(first), 0.1)
        face(0.0)
        val steps = stride()
        await("predicted fix") { fixes.size == 2 + steps }
        // Facing north, each step adds 0.7 m along the same line, so the distance from the first
        // fix grows to 2.5 + 0.7 × steps.
        assertEquals(2.5 + 0.7 * steps, fixes.last().metresTo(first), 0.1)
        // Another fix at the 5 m point corrects the walked estimate; only the number of fixes is
        // checked.
        gps(22.2800 + 5 / 111_195.0, 114.1580, 8f)
        await("corrected fix") { fixes.size == 3 + steps }
        // 100 m from each of the last three estimates: the filter starts again from that fix
        gps(22.2809, 114.1580, 6f)
        await("reset fix") { fixes.size == 4 + steps }
        // After the reset the fix equals the GPS reading exactly.
        assertEquals(listOf(22.2809, 114.1580, 6.0), fixes.last().let { listOf(it.latitude, it.longitude, it.accuracy.toDouble()) })
    }

    @Test
    fun indoorFusionWeighsCandidatesRejectsJumpsAndRestartsOnAnotherFloor() {
        // Drives the indoor filter with no sensors: onLocate is called directly with weighted
        // candidates.
        val positioner = IndoorKalmanPositioner(IndoorNUKFParameters(), logger)
        positioner.addListener { fixes += it }
        positioner.start()
        val ground = Floor("taiKwun_b01_G", "G", 0, "taiKwun_b01")
        // Every candidate has the same longitude, so only latitude varies; each pair is a latitude
        // and its weight.
        fun locate(floor: Floor, time: Long, vararg candidates: Pair<Double, Double>) =
            positioner.onLocate("taiKwun_v1", "taiKwun_b01", floor, candidates.associate { LatLon(it.first, 114.1585, 0.0) to it.second }, time)
        locate(ground, 1, 22.2812 to 0.75, 22.2814 to 0.25)
        await("first fix") { fixes.size == 1 }
        // The first fix is the weighted mean: 22.2812 × 0.75 + 22.2814 × 0.25 = 22.28125.
        assertEquals(22.28125, fixes[0].latitude, 1e-9)
        assertEquals(listOf("taiKwun_v1", "taiKwun_b01"), listOf(fixes[0].venueId, fixes[0].buildingId))
        // 0.0009° is about 100 m north; no fix is emitted for it.
        locate(ground, 2, 22.2821 to 1.0) // 100 m away: rejected
        locate(ground, 3, 22.28124 to 0.5, 22.28144 to 0.5) // 10 m away: blended
        await("second fix") { fixes.size == 2 }
        // The blended fix carries the time of the locate that produced it.
        assertEquals(3L, fixes[1].time)
        // The new candidates average 22.28134, and blending leaves the fix strictly between that
        // and the previous 22.28125.
        assertTrue(fixes[1].latitude > 22.28125 && fixes[1].latitude < 22.28134)
        val first = Floor("taiKwun_b01_1F", "1F", 1, "taiKwun_b01")
        locate(first, 4, 22.2830 to 0.5, 22.2832 to 0.5) // another floor, 200 m away: a new start
        await("fix on another floor") { fixes.size == 3 }
        // On another floor the filter starts over from the plain mean: (22.2830 + 22.2832) / 2 =
        // 22.2831.
        assertEquals(22.2831, fixes[2].latitude, 1e-9)
        assertEquals(first, fixes[2].floor)
        // a single candidate twice on a new floor: no spread to invert, and the failed step is logged
        val second = Floor("taiKwun_b01_2F", "2F", 2, "taiKwun_b01")
        locate(second, 5, 22.2831 to 1.0)
        locate(second, 6, 22.28311 to 1.0)
        // Single candidates have zero spread; the test only requires a log line under the tag that
        // contains "singular".
        await("failed step logged") { ShadowLog.getLogsForTag("BramerelPositioning").any { "singular" in it.msg } }
        positioner.stop()
    }

    @Test
    fun locatingFailuresReachObserversAsErrorCodes() {
        // A one-entry Wi-Fi database for the given access point, which is enough to make
        // SiteDetector try to locate.
        fun fingerprint(bssid: String) = FingerprintDatabase.builder()
            .setEntries(mapOf(MacAddress(bssid, "taiKwun") to FingerprintDatabase.Entry(-60, 2437, 1, 1))).setTimestamp(7).build()
        fun expect(code: Int, detector: SiteDetector, bssid: String) {
            // Clears earlier events so the error awaited is the one this reading causes.
            events.clear()
            detector.onSensorReadingChange(fingerprint(bssid))
            await("error $code") { events.any { it.startsWith("error") } }
            assertEquals("error $code", events.last())
        }
        val detector = SiteDetector(context, null, logger).apply { addObserver(observer); start() }
        storeVerification(validForMs = 0) // expired, and renewal is refused: HTTP 401
        expect(107, detector, "02:7a:01:00:00:01")
        storeVerification()
        // A valid verification again, but with an access point the radio map does not know: code
        // 106, as in the first test.
        expect(106, detector, "02:00:00:00:00:99")
        shadowOf(locations).setGnssYearOfHardware(2018)
        // The same unknown access point, but now the location manager reports GNSS hardware, and
        // the code becomes 108.
        expect(108, detector, "02:00:00:00:00:99")
        detector.stop()

        // Only the base URL string changes, to port 1 on loopback; every other resource comes from
        // the real context.
        val unreachable = object : ContextWrapper(context) {
            val res = object : Resources(context.assets, context.resources.displayMetrics, context.resources.configuration) {
                override fun getString(id: Int) = if (id == R.string.bts_base_url) "http://127.0.0.1:1/" else super.getString(id)
            }
            override fun getResources() = res
        }
        SiteDetector(unreachable, null, logger).apply { addObserver(observer); start() }.also {
            // A known access point with the unreachable base URL gives code 101.
            expect(101, it, "02:7a:01:00:00:01")
            it.stop()
        }
    }
}
