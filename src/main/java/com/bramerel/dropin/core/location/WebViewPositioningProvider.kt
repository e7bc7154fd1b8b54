/*
 * Gates location and bearing updates behind two conditions: the started flag and the owner's
 * lifecycle state. The latest location is cached even while the gate is shut, so the replay in
 * onStart always carries the newest value. Bearings are not cached, so none is replayed. The
 * provider observes the lifecycle only between start and stop, so onStart and onDestroy matter
 * only while it is started.
 */
package com.bramerel.dropin.core.location

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bramerel.dropin.core.beans.LocationInfo

/**
 * The user's position for the web page. Once the page has asked for it ([start]), each location
 * and bearing given to [updateLocation] / [updateBearing] goes to the callbacks while [owner] is
 * at least started; when the owner starts again the last location is handed on. [stop], or the
 * owner's end, ends it.
 */
class WebViewPositioningProvider(
    private val owner: LifecycleOwner,
    private val onBearingChanged: (Float) -> Unit,
    private val onLocationChanged: (LocationInfo) -> Unit,
) : DefaultLifecycleObserver {

    /**
     * Written only by start and stop; onDestroy clears it through stop.
     */
    var isStarted = false
        private set

    /**
     * Kept while inactive and after stop; nothing here clears it.
     */
    var lastLocation: LocationInfo? = null
        private set

    /**
     * True only when started and the owner is STARTED or RESUMED.
     */
    private val active: Boolean
        get() = isStarted && owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /** Call on the main thread. */
    fun start() {
        // A second start returns here, so the observer is added only once per start.
        if (isStarted) return
        isStarted = true
        // the observer gets onStart at once when the owner is already started
        owner.lifecycle.addObserver(this)
    }

    /** Call on the main thread. */
    fun stop() {
        isStarted = false
        // After this, lifecycle events no longer replay the location.
        owner.lifecycle.removeObserver(this)
    }

    fun updateLocation(location: LocationInfo) {
        // Cached before the gate check, so a location given while in the background is replayed
        // when the owner starts again.
        lastLocation = location
        if (active) onLocationChanged(location)
    }

    fun updateBearing(bearing: Float) {
        // A bearing given while inactive is lost; only locations are replayed.
        if (active) onBearingChanged(bearing)
    }

    override fun onStart(owner: LifecycleOwner) {
        // The active state is not checked here: the observer is registered only while started, and
        // the owner has just reached STARTED.
        lastLocation?.let(onLocationChanged)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Stops with the owner: the flag clears and the observer is removed, so no later update
        // gets through.
        stop()
    }
}
