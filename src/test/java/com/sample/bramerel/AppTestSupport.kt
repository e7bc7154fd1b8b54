/*
 * Helpers for the sample app's UI tests. They open the map view as the Dart side would, run the
 * main looper on a moving clock, and read and drive a DropInView's Compose sheet through its
 * semantics tree. DropInSheet relies on a fixed layout: the MapView sits inside the first child
 * frame, and the sheet's ComposeView is the second child. Every action ends with idle so the
 * resulting frames and callbacks run before the next check.
 */
package com.sample.bramerel

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.children
import com.bramerel.dropin.core.ui.DropInView
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The creation parameters the Dart side gives the map view. */
val creationParams = mapOf(
    "width" to 360, "height" to 640, "androidBottomSheetPeekDPHeight" to 150,
    "type" to "venue", "mapId" to "poi_1", "initMapId" to "taiKwun_v1", "language" to "en"
)

/** Opens the map view as the Dart side does, through the activity's platform view registry. */
fun MainActivity.openView(params: Map<String, Any?>? = creationParams) =
    flutterEngine.platformViewsController.createView(0, MainActivity.VIEW_TYPE, params).view as FrameLayout

/** Runs the main looper, its clock moving on ms. */
fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Ends a test: takes its views out, then runs the looper. Compose's frame dispatcher lives as long as the JVM, and a
 * frame that a composition asks for after the looper is reset (data coming late) never comes, stalling later tests.
 */
fun MainActivity.closeViews() {
    findViewById<ViewGroup>(android.R.id.content).removeAllViews()
    idle()
}

/**
 * Depth-first, with each node listed before its children, so descendants always come after their
 * ancestors.
 */
fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

/**
 * Returns the first WebView found depth-first, or null.
 */
fun webViewIn(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { webViewIn(it) }

/** A test of a drop-in view: reads its sheet's semantics and drives it as a user does. */
interface DropInSheet {
    val dropIn: DropInView
    val map get() = dropIn.map
    val stack get() = dropIn.naviController.backStack.toList()
    val mapboxMap: MapboxMap
        get() {
            // getMapAsync must call back before it returns; otherwise ready is still null and !!
            // throws.
            var ready: MapboxMap? = null
            ((dropIn.getChildAt(0) as FrameLayout).getChildAt(0) as MapView).getMapAsync { ready = it }
            return ready!!
        }

    /**
     * The sheet's Compose root is the drop-in's second child, and nodes flattens its unmerged
     * semantics tree.
     */
    fun shown() = nodes(((dropIn.getChildAt(1) as ComposeView).getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
    fun texts(n: List<SemanticsNode> = shown()) = n.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    /** Clicks the (innermost) control showing text. */
    fun click(text: String) {
        // last picks the innermost match, because any clickable ancestor that also contains the
        // text comes earlier in the list.
        shown().last { SemanticsActions.OnClick in it.config && text in texts(nodes(it)) }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types text into the (first) text field shown. */
    fun type(text: String) {
        // SetText replaces the field's whole content rather than appending.
        shown().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /** Waits up to 10 s for a condition, the main looper's clock moving on 100 ms a round (positioning's await keeps it still). */
    fun awaitIdling(what: String = "condition", condition: () -> Boolean) {
        // Each round's idle moves the looper clock 100 ms, so timers and animations that are due
        // later still fire.
        val until = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // The failure message lists the texts shown, or null if reading them throws.
            assertTrue("timed out waiting for $what; shown: ${runCatching { texts() }.getOrNull()}", System.currentTimeMillis() < until)
            Thread.sleep(10)
            idle()
        }
    }

    fun awaitTexts(vararg wanted: String) = awaitIdling("${wanted.toList()}") { texts().containsAll(wanted.toList()) }

    /** A tap on the view at the place: the sheet lets it through to the map above its top. */
    fun tapMap(lat: Double, lon: Double) {
        // The map must be ready for its projection; the result is a point in the map view's screen
        // pixels.
        val p = mapboxMap.projection.toScreenLocation(LatLng(lat, lon))
        val frame = dropIn.parent as View
        // Down and up at the same point, 20 ms apart, are sent to the drop-in's parent, which
        // routes the touch.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, p.x, p.y, 0))
        idle()
    }
}
