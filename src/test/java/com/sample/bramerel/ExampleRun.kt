package com.sample.bramerel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bramerel.dropin.core.ui.DropInView
import com.bramerel.dropin.impl.DropInUISDKImpl
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The Dart side of the app, once: `mvn -B -ntp test -Dtest=ExampleRun`. Prints each reply and the
 * screen shown, and writes target/example.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ExampleRun {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val engine = activity.flutterEngine
    private lateinit var view: View

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    private fun printScreen() {
        val dropIn = (view as android.view.ViewGroup).getChildAt(0) as DropInView
        val root = (dropIn.getChildAt(1) as ComposeView).getChildAt(0) as ViewRootForTest
        val texts = nodes(root.semanticsOwner.unmergedRootSemanticsNode).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        println("   screen ${dropIn.naviController.currentScreenName?.substringAfterLast('.')} ${DropInUISDKImpl.config.language}: $texts")
    }

    private fun send(method: String, arguments: Any?) {
        MethodChannel(engine.dartExecutor.binaryMessenger, "bramerel_0").invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) = println("$method $arguments -> success $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("$method $arguments -> error $errorCode $errorMessage")
            override fun notImplemented() = println("$method $arguments -> notImplemented")
        })
        idle(100)
        printScreen()
    }

    @Test
    fun run() {
        val params = mapOf(
            "width" to 360, "height" to 640, "androidBottomSheetPeekDPHeight" to 170,
            "type" to "poi", "mapId" to "poi_1", "initMapId" to "taiKwun_v1", "language" to "en"
        )
        view = engine.platformViewsController.createView(0, MainActivity.VIEW_TYPE, params).view
        idle(100)
        println("created $params")
        printScreen()
        idle(1000)
        println("one second later")
        printScreen()
        send("showVenue", mapOf("mapId" to "taiKwun_v1"))
        send("showPoi", mapOf("mapId" to "poi_2"))
        send("changeLanguage", mapOf("language" to "cn"))
        send("showPoi", emptyMap<String, Any>())
        send("showBuilding", mapOf("mapId" to "b1"))

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/example.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/example.png (${bitmap.width} x ${bitmap.height})")
    }
}
