/*
 * Runs a sensor positioning engine and splits its output two ways: fixes hop to the main thread,
 * where onFix writes the location flow and dispatches to the map, while direction readings are
 * written straight into the bearing flow. The only lifecycle state is engine. While it is null the
 * provider is stopped, so changeFloor is dropped. A second start does nothing, and stop followed
 * by start builds a new engine.
 */
package com.bramerel.dropin.core.location

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider
import com.bramerel.positioning.positioning.DefaultSensorReader
import com.bramerel.positioning.positioning.Floor
import com.bramerel.positioning.positioning.PositionFix
import com.bramerel.positioning.positioning.SensorReading
import com.bramerel.positioning.positioning.SensorType
import com.bramerel.positioning.positioning.VectorReading
import com.bramerel.positioning.positioning.api.BramerelFloor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The user's position for the drop-in view, from the positioning engine while [start]ed: each fix
 * goes, on the main thread, to the map as an [IndoorLocation] (this is the map's
 * IndoorLocationProvider) and to [location] as a [LocationInfo]; the device's heading goes to
 * [bearing]. Both flows keep their last value after [stop].
 */
class DropInPositioningProvider(private val context: Context) : IndoorLocationProvider() {

    /**
     * Fixes are posted through this handler, so onFix and the map dispatch always run on the main
     * thread, whatever thread the engine calls its listener on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null exactly while started; start checks it, and changeFloor is sent to it.
     */
    private var engine: DefaultSensorReader? = null

    /**
     * Starts as null, so collectors see null until the first fix arrives.
     */
    private val _location = MutableStateFlow<LocationInfo?>(null)
    /** The latest fix: building and floor null outdoors. */
    val location: StateFlow<LocationInfo?> = _location.asStateFlow()

    /**
     * Set from onSensorReading directly, not through mainHandler, so it may be written off the
     * main thread.
     */
    private val _bearing = MutableStateFlow<Float?>(null)
    /** The device's heading, degrees clockwise from north. */
    val bearing: StateFlow<Float?> = _bearing.asStateFlow()

    /** Call on the main thread, with the location permissions granted. */
    fun start() {
        // A second start while running returns here without building another engine.
        if (engine != null) return
        engine = object : DefaultSensorReader(context) {
            override fun onSensorReading(reading: SensorReading) {
                // super keeps the engine's own handling of each reading; the heading is only
                // copied out after it.
                super.onSensorReading(reading)
                // The cast throws if a Direction reading is not a VectorReading; values[0] is
                // taken as the heading.
                if (reading.sensorType == SensorType.Direction) _bearing.value = (reading as VectorReading).values[0]
            }
        }.also { started ->
            started.addListener { fix -> mainHandler.post { onFix(fix) } }
            // Sensors start last, after the fix listener is attached, so every fix the engine
            // reports has a receiver.
            started.startSensor()
        }
    }

    /** Call on the main thread. */
    fun stop() {
        // Does nothing when stopped; otherwise the engine is released before it is dropped, so a
        // later start builds a fresh one.
        engine?.release()
        engine = null
    }

    /** The floor chosen on the map is the user's floor for the running engine. */
    fun changeFloor(buildingId: String, floor: FloorInfo) {
        // Dropped while stopped. The map's FloorInfo is rebuilt as the engine's Floor, with its
        // id, code and ordinal, and tagged with the building id.
        engine?.changeFloor(Floor(floor.id, floor.code, floor.ordinal, buildingId))
    }

    /**
     * Always runs on the main thread, because it is reached only through mainHandler.
     */
    private fun onFix(fix: PositionFix) {
        val floor = fix.floor
        // Only the floor id carries into LocationInfo; a fix with no floor gives a null floor, as
        // outdoors.
        _location.value = LocationInfo(fix.latitude, fix.longitude, fix.buildingId, floor?.let { BramerelFloor(it.id) })
        // the fix keeps its accuracy in a field of its own, which Location's copy does not read
        val indoorLocation = IndoorLocation(fix.buildingId, floor?.let { FloorInfo(it.id, it.code, it.ordinal) }, fix)
        // Set before the dispatch, so the map receives the location with its accuracy already in
        // place.
        indoorLocation.accuracy = fix.accuracy
        // Hands the location to the map through the IndoorLocationProvider base class.
        dispatchIndoorLocationChange(indoorLocation)
    }
}
