package com.bramerel.positioning

import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import com.bramerel.map.auth.CognitoContext
import com.bramerel.map.auth.UserVerificationInfo
import com.bramerel.positioning.positioning.*
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import java.util.concurrent.CopyOnWriteArrayList

/** Waits up to 10 s for a condition that other threads make true. */
fun await(what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The sensors are process-wide singletons: each test starts from new ones. */
fun resetSensors() {
    WifiSensor.instance = null; StepCounterSensor.instance = null; AccelerometerMotionDetector.instance = null
    GravitySensor.instance = null; DirectionSensor.instance = null; GpsSensor.instance = null
}

/** Behind the licence check: stores a verification result as a successful verification does. */
fun storeVerification(validForMs: Long = 3_600_000) =
    CognitoContext.setVerificationInfo(UserVerificationInfo("test-token", validForMs, android.os.SystemClock.elapsedRealtime()))

fun ap(bssid: String, rssi: Int, micros: Long = 1): ScanResult =
    ShadowScanResult.newInstance("taiKwun", bssid, "", rssi, 2437).apply { timestamp = micros }

/** Makes the Wi-Fi scan results available, as the system does after a scan. */
fun scan(context: Context, vararg results: ScanResult) {
    shadowOf(context.getSystemService(WifiManager::class.java)).setScanResults(results.toList())
    context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    shadowOf(Looper.getMainLooper()).idle()
}

/** Access points as heard at a reference point of the sample radio map (Headquarters Block, G). */
val headquartersGround = arrayOf(ap("02:7a:01:00:00:01", -62), ap("02:7a:01:00:00:02", -72), ap("02:7a:01:01:00:01", -77))

class Recorder : SamplingListener {
    val readings = CopyOnWriteArrayList<SensorReading>()
    var starts = 0
    var stops = 0
    override fun start() { starts++ }
    override fun stop() { stops++ }
    override fun onReading(reading: SensorReading) { readings += reading }
}
