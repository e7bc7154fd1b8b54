/*
 * Runs the app's Dart-side calls once, as a printed example rather than a test with assertions. It
 * opens the drop-in view with POI creation parameters, sends method-channel calls on "bramerel_0",
 * taps the map twice, and prints each reply together with the screen's texts and the map's
 * selection. At the end it draws the window into target/example.png. Map data comes from the
 * replacement server, and each step waits through settle so that replies arriving on other threads
 * are shown.
 */
package com.sample.bramerel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.bramerel.dropin.core.ui.DropInView
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.map.auth.CognitoContext
import com.bramerel.map.auth.UserVerificationInfo
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.ReplacementServer
import java.io.File

/**
 * The Dart side of the app, once: `mvn -B -ntp test -Dtest=ExampleRun`. Prints each reply and the
 * screen shown, and writes target/example.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ExampleRun : DropInSheet {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The method channel is built on this engine's messenger, so calls reach the plugin that the
     * activity registered.
     */
    private val engine = activity.flutterEngine
    /**
     * Set once the view is opened; dropIn throws until then.
     */
    private lateinit var view: View

    /** Gives the map's requests to the replacement server (on their own threads) time to come back. */
    private fun settle() = repeat(25) { Thread.sleep(20); idle(20) }

    /**
     * The drop-in view is the first child of the opened platform view.
     */
    override val dropIn get() = (view as ViewGroup).getChildAt(0) as DropInView

    private fun printScreen() {
        println("   screen ${dropIn.naviController.currentScreenName?.substringAfterLast('.')} ${DropInUISDKImpl.config.language}: ${texts()}")
        dropIn.map.run { println("   map: venue $selectedVenueId, building $selectedBuildingId, floor ${selectedFloor?.code}") }
    }

    private fun send(method: String, arguments: Any?) {
        // The reply is only printed, so an error or notImplemented does not stop the run.
        MethodChannel(engine.dartExecutor.binaryMessenger, "bramerel_0").invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) = println("$method $arguments -> success $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("$method $arguments -> error $errorCode $errorMessage")
            override fun notImplemented() = println("$method $arguments -> notImplemented")
        })
        // Each call is followed by idling and settling, so the printed screen reflects the reply.
        idle(100)
        settle()
        printScreen()
    }

    /** A tap on the map at a place (above the sheet). */
    private fun tap(lat: Double, lon: Double) {
        tapMap(lat, lon)
        settle()
        println("tap at $lat, $lon")
        printScreen()
    }

    @Test
    fun run() {
        // The extra entries overwrite any keys of the same name in creationParams, since the right
        // side of a map plus wins.
        val params = creationParams + mapOf("androidBottomSheetPeekDPHeight" to 170, "type" to "poi", "mapId" to "taiKwun_p03")
        // the map's data comes from the replacement server; the licence check refuses every key, so the
        // example stores a verification result as its success path does
        ReplacementServer.start()
        // The stored verification is created at the current elapsedRealtime.
        CognitoContext.setVerificationInfo(UserVerificationInfo("example-token", 600_000, SystemClock.elapsedRealtime()))
        view = activity.openView(params)
        idle(100)
        settle()
        println("created $params")
        printScreen()
        idle(1000)
        settle()
        println("one second later")
        printScreen()
        send("showVenue", mapOf("mapId" to "taiKwun_v1"))
        send("showPoi", mapOf("mapId" to "taiKwun_p10"))
        send("changeLanguage", mapOf("language" to "cn"))
        // Calls with an empty argument map or an unknown building id, so their replies show how
        // such calls are answered.
        send("showPoi", emptyMap<String, Any>())
        send("showBuilding", mapOf("mapId" to "b1"))
        // a place drawn on the map (the renderer's part: tiles no server here sends), then a building
        val place = Feature.fromGeometry(Point.fromLngLat(114.15835, 22.28105))
        // The properties name the POI, its building and its level, as the tap handler reads them
        // from a drawn feature.
        listOf("id" to "taiKwun_p01", "ref:building" to "taiKwun_b01", "ref:level" to "taiKwun_b01_G").forEach { (k, v) -> place.addStringProperty(k, v) }
        mapboxMap.setDrawnFeatures("bramerel-poi", listOf(place))
        // The first tap lands on the drawn place and the second at a point off it.
        tap(22.28105, 114.15835)
        tap(22.28065, 114.15945)

        val decor = activity.window.decorView
        // With xhdpi's density of 2 and the qualifiers' 360dp by 640dp, the window is 720 by 1280
        // pixels.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // Real pixels are drawn only because of the native graphics mode on the class.
        decor.draw(Canvas(bitmap))
        File("target/example.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/example.png (${bitmap.width} x ${bitmap.height})")
    }
}
