/*
 * Tests the layer below the engine. It covers which sensor types count as available, and how
 * SamplingManager registers sensors, starts and stops them and fans readings out to its listeners.
 * It also covers what single sensors make of raw shadow events. Each test clears the sensor
 * singletons and adds only the shadow hardware it needs. It then sends events through the shadow
 * SensorManager or through Wi-Fi broadcasts and inspects what a Recorder collected. The last test
 * checks DeviceStateUtils against permissions, location settings, the GNSS hardware year and the
 * active network.
 */
package com.bramerel.positioning

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.bramerel.positioning.positioning.*
import com.bramerel.positioning.positioning.SensorType.*
import com.bramerel.positioning.positioning.model.state.GpsState
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.CountDownLatch
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * SensorType.* brings in a constant named MotionState, so the class of the same name is reached
 * through this alias.
 */
private typealias Move = com.bramerel.positioning.positioning.MotionState

@RunWith(RobolectricTestRunner::class)
class PositioningSensorsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val sensors = context.getSystemService(SensorManager::class.java)
    private val logger = PositioningLogger.getInstance(context)

    @Before
    fun setUp() = resetSensors()

    /**
     * Registers a shadow sensor of the type so the code under test can find it, and returns it for
     * sending events.
     */
    private fun addSensor(type: Int): Sensor = ShadowSensor.newInstance(type).also { shadowOf(sensors).addSensor(it) }

    /**
     * Delivers one event with the given values to every listener registered for the sensor.
     */
    private fun send(sensor: Sensor, vararg values: Float) =
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor)

    @Test
    fun availableSensorsFollowTheHardware() {
        // a light sensor has no SensorType: it is left out
        listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR).forEach { addSensor(it) }
        val available = SensorCapabilities.getAvailableSensors(context)
        // The test does not fix the order of the hardware types, hence a set of the first three.
        assertEquals(setOf(Accelerometer, Gyroscope, RotationVector), available.take(3).toSet())
        // derived from the accelerometer, the fixed radio/location types, then the fused ones
        assertEquals(listOf(StepCounter, Wifi, Bluetooth, GPS, Gnss, GpsSatellite, Cellular, RotationVectorFused, MotionState, Direction),
            available.drop(3))
    }

    @Test
    fun samplingFansReadingsOutToEveryListenerWhileSampling() {
        val gravity = addSensor(Sensor.TYPE_GRAVITY)
        val manager = SamplingManager(context, logger)
        val a = Recorder()
        val b = Recorder()
        manager.addListener(a)
        manager.addListener(b)
        // a is added twice, yet its counts below stay at one, so a repeated listener is kept only
        // once.
        manager.addListener(a)
        // Registration succeeds only for hardware that exists: a gravity sensor was added, a
        // pressure sensor was not.
        assertTrue(manager.registerSensor(Gravity, 1))
        assertFalse("no barometer", manager.registerSensor(Pressure, 1))
        // Pressure is requested but was never registered, so only gravity starts.
        manager.startSampling(setOf(Gravity, Pressure))
        // Starting finishes on another thread, so the test waits until GravitySensor is listening
        // before it sends anything.
        await("gravity listener") { shadowOf(sensors).hasListener(GravitySensor.instance, gravity) }
        send(gravity, 0f, 0.5f, 9.7f)
        // Both recorders get the same single reading and exactly one start.
        for (recorder in listOf(a, b)) {
            assertEquals(1, recorder.starts)
            val reading = recorder.readings.single() as GravityReading
            assertArrayEquals(floatArrayOf(0f, 0.5f, 9.7f), reading.values, 0f)
        }
        manager.stopAllSampling()
        // Each listener is told of the stop once, and the gravity listener is removed.
        assertEquals(listOf(1, 1), listOf(a.stops, b.stops))
        assertFalse(shadowOf(sensors).hasListener(GravitySensor.instance, gravity))
    }

    @Test
    fun eachManagerHasItsOwnStateAndSamplesAgainRightAfterAStop() {
        val gravity = addSensor(Sensor.TYPE_GRAVITY)
        // Two managers on one context; the checks below show that one's start and stop never reach
        // the other's listeners.
        val first = SamplingManager(context, logger)
        val second = SamplingManager(context, logger)
        val recorder = Recorder().also { second.addListener(it) }
        first.startSampling(emptySet())
        // Stopping a manager that never started must not throw.
        SamplingManager(context, logger).stopAllSampling() // never started: nothing to stop
        second.startSampling(emptySet())
        // Only second's start reaches the recorder, although first started as well.
        assertEquals(1, recorder.starts)
        // a sensor still starting when sampling stops keeps the old pool busy
        val gate = CountDownLatch(1)
        // This sensor's start blocks until the gate opens, so it is still running when sampling
        // stops.
        first.addSensor(object : BaseSensor() {
            override fun getSensorType() = Pressure
            override fun start() { gate.await() }
            override fun stop() {}
        })
        first.startSampling(setOf(Pressure))
        first.stopAllSampling()
        // Registering and starting again right after the stop must work while the blocked start is
        // still pending; the await below would time out if the new start waited for it.
        assertTrue(first.registerSensor(Gravity, 1))
        first.startSampling(setOf(Gravity))
        await("gravity listener") { shadowOf(sensors).hasListener(GravitySensor.instance, gravity) }
        // Opening the gate lets the blocked start finish before the final stops.
        gate.countDown()
        first.stopAllSampling()
        second.stopAllSampling()
        // The recorder sees only second's stop.
        assertEquals(1, recorder.stops)
    }

    @Test
    fun registeringAgainWithAnotherFrequencyTakesIt() {
        // MotionState reads the accelerometer, so one is added.
        addSensor(Sensor.TYPE_ACCELEROMETER)
        val manager = SamplingManager(context, logger)
        assertTrue(manager.registerSensor(MotionState, 1) && manager.registerSensor(Wifi, 60_000))
        manager.startSampling(setOf(Wifi))
        // Waits for the Wi-Fi receiver, then keeps this instance so it can be checked after it is
        // replaced.
        await("wifi receiver") { WifiSensor.instance.receiverRegistered }
        val wifi = WifiSensor.instance
        // Registering the same types again with new values: the motion detector takes frequency 3,
        // and Wi-Fi gets a new instance.
        assertTrue(manager.registerSensor(MotionState, 3) && manager.registerSensor(Wifi, 30_000))
        assertEquals(3, AccelerometerMotionDetector.instance.frequency)
        // the replaced Wi-Fi sensor scans no more
        assertFalse(wifi.receiverRegistered)
        manager.stopAllSampling()
    }

    @Test
    fun cellularSensorStartsOnlyWithItsPermissions() {
        val events = mutableListOf<String>()
        // Built directly, without a manager, at frequency 1.
        val sensor = CellularSensor(context, 1)
        sensor.setListener(object : BaseSensor.SensorListener {
            override fun onReading(reading: SensorReading) { events += "reading" }
            override fun onStart(sensorType: SensorType) { events += "start" }
            override fun onStop(sensorType: SensorType) { events += "stop" }
        })
        // Without location and phone-state permissions, start does nothing: the sensor is not
        // running and no callback fires.
        sensor.start()
        assertFalse(sensor.isRunning)
        assertEquals(emptyList<String>(), events)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        sensor.start()
        // Setting an empty cell list is a change, which gives the second reading.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setAllCellInfo(emptyList())
        sensor.stop()
        // listen reports the current state at once, then each change
        assertEquals(listOf("reading", "start", "reading", "stop"), events)
    }

    @Test
    fun wifiScansBecomeFingerprintsWithoutUnchangedAccessPoints() {
        // No hardware sensor is added, because Wi-Fi readings come from scan broadcasts.
        val manager = SamplingManager(context, logger)
        val recorder = Recorder().also { manager.addListener(it) }
        assertTrue(manager.registerSensor(Wifi, 60_000))
        manager.startSampling(setOf(Wifi))
        await("wifi receiver") { WifiSensor.instance.receiverRegistered }
        // The third scan repeats the second exactly, with the same RSSIs and timestamps, and
        // produces no reading, so there are two readings in all.
        scan(context, ap("02:7a:01:00:00:01", -60, 10), ap("02:7a:01:00:00:02", -71, 10))
        scan(context, ap("02:7a:01:00:00:01", -60, 10), ap("02:7a:01:00:00:02", -65, 20))
        scan(context, ap("02:7a:01:00:00:01", -60, 10), ap("02:7a:01:00:00:02", -65, 20))
        manager.stopAllSampling()
        // Checks that there are exactly two fingerprints before destructuring them.
        val (first, second) = recorder.readings.map { it as FingerprintDatabase }.also { assertEquals(2, it.size) }
        assertEquals(Wifi, first.sensorType)
        assertEquals(listOf("02:7a:01:00:00:01" to -60, "02:7a:01:00:00:02" to -71),
            first.bssids.map { it.address to first.getReading(it).rssi })
        // The first scan is sent whole, with nothing removed.
        assertFalse(first.isDuplicatesRemoved)
        // only the access point measured again is sent
        assertEquals(listOf("02:7a:01:00:00:02" to -65), second.bssids.map { it.address to second.getReading(it).rssi })
        assertTrue(second.isDuplicatesRemoved)
        // WifiDataUtils turns the fingerprint back into a list with the same access points and
        // RSSIs.
        assertEquals(listOf("02:7a:01:00:00:02" to -65), WifiDataUtils.toWifiDataList(second).map { it.address to it.rssi })
    }

    @Test
    fun accelerometerEventsGiveStepsAndStandingWalkingStanding() {
        // StepCounter and MotionState both read this accelerometer, which is why two listeners are
        // awaited.
        val accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER)
        val manager = SamplingManager(context, logger)
        val recorder = Recorder().also { manager.addListener(it) }
        assertTrue(manager.registerSensor(StepCounter, 1) && manager.registerSensor(MotionState, 1))
        manager.startSampling(setOf(StepCounter, MotionState))
        await("accelerometer listeners") { shadowOf(sensors).getListeners().size == 2 }
        // Alternating 9.83 and 9.79 m/s² on z: gravity with only a small wobble.
        val still = { i: Int -> send(accelerometer, 0f, 0f, if (i % 2 == 0) 9.83f else 9.79f) }
        // still while the step counter measures the sampling rate (50 samples, 20 ms apart)
        repeat(60) { still(it); Thread.sleep(20) }
        // 1.2 s of still samples is enough for the detector to report Standing.
        assertEquals(Move.Standing, AccelerometerMotionDetector.instance.motionState)
        // walking: four strides of 500 ms
        repeat(100) { send(accelerometer, 0f, 0f, 9.81f + 5f * sin(2 * PI * it / 25).toFloat()); Thread.sleep(20) }
        assertEquals(Move.Walking, AccelerometerMotionDetector.instance.motionState)
        val steps = recorder.readings.filterIsInstance<StepCounterReading>().map { it.counter }
        // Four strides may yield 3 to 5 steps, but the counters must run 1, 2, 3… with no gaps or
        // repeats.
        assertTrue("steps $steps", steps.size in 3..5)
        assertEquals((1..steps.size).toList(), steps)
        // Still samples are sent without sleeps, then sampling stops; the detector must still end
        // on Standing.
        repeat(60) { still(it) }
        manager.stopAllSampling()
        assertEquals(Move.Standing, AccelerometerMotionDetector.instance.motionState)
        // one reading per change only, and no step while standing
        assertEquals(3, recorder.readings.count { it is MotionStateReading })
        assertEquals(steps.size, recorder.readings.count { it is StepCounterReading })
    }

    @Test
    fun fusedRotationAddsUpGyroscopeTurns() {
        // The rotation vector sets the starting orientation, the identity quaternion (0, 0, 0, 1),
        // and gyroscope turns are added to it.
        val rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR)
        val gyroscope = addSensor(Sensor.TYPE_GYROSCOPE)
        val manager = SamplingManager(context, logger)
        val recorder = Recorder().also { manager.addListener(it) }
        assertTrue(manager.registerSensor(RotationVectorFused, 1))
        manager.startSampling(setOf(RotationVectorFused))
        await("fused listener") { shadowOf(sensors).hasListener(RotationVectorFusedSensor.instance, gyroscope) }
        send(rotation, 0f, 0f, 0f, 1f)
        // turning about z at 90°/s for one second, sampled every 100 ms
        for (i in 1..11) shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
            .setValues(floatArrayOf(0f, 0f, (PI / 2).toFloat())).setTimestamp(i * 100_000_000L).build(), gyroscope)
        // 11 events 100 ms apart make 10 intervals, 1 s in all: π/2 rad/s × 1 s = 90° about z.
        manager.stopAllSampling()
        val quaternion = (recorder.readings.last() as VectorReading).values
        // A 90° turn about z is the quaternion (0, 0, sin 45°, cos 45°) ≈ (0, 0, 0.7071, 0.7071).
        assertArrayEquals(floatArrayOf(0f, 0f, sin(PI / 4).toFloat(), cos(PI / 4).toFloat()), quaternion, 1e-4f)
    }

    @Test
    fun deviceStateFollowsPermissionsSettingsAndHardware() {
        val location = shadowOf(context.getSystemService(LocationManager::class.java))
        // With no permissions granted yet, GPS reports the missing permission and the Wi-Fi status
        // is 2.
        assertEquals(GpsState.GPS_NO_GPS_PERMISSION, DeviceStateUtils.getGpsState(context))
        assertEquals(2, DeviceStateUtils.getWifiStatus(context))
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE)
        // With the Wi-Fi permissions granted, the status becomes 0.
        assertEquals(0, DeviceStateUtils.getWifiStatus(context))
        location.setLocationEnabled(false)
        assertEquals(GpsState.GPS_OFF, DeviceStateUtils.getGpsState(context))
        location.setLocationEnabled(true)
        assertEquals(GpsState.GPS_HIGH_ACCURACY, DeviceStateUtils.getGpsState(context))
        // GNSS hardware counts only once the location manager reports a hardware year.
        assertFalse(DeviceStateUtils.hasGnssHardware(context))
        location.setGnssYearOfHardware(2018)
        assertTrue(DeviceStateUtils.hasGnssHardware(context))
        // The shadow connectivity manager starts with an active network; setting it to null makes
        // isNetworkAvailable return false.
        assertTrue(DeviceStateUtils.isNetworkAvailable(context))
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(DeviceStateUtils.isNetworkAvailable(context))
    }
}
