/*
 * Keeps a list of listeners and passes each fix that a subclass dispatches to all of them, in the
 * order they were added.
 */
package com.bramerel.map.mapxusmap.positioning

/**
 * A source of indoor locations for the map; it hands each new fix to its listeners.
 */
abstract class IndoorLocationProvider {

    /**
     * A listener added twice is called twice per fix, and removeListener drops only one of its
     * entries.
     */
    private val listeners = mutableListOf<IndoorLocationProviderListener>()

    fun addListener(listener: IndoorLocationProviderListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: IndoorLocationProviderListener) {
        listeners.remove(listener)
    }

    protected fun dispatchIndoorLocationChange(location: IndoorLocation) {
        // Loops over a copy, so a callback can add or remove listeners without breaking the loop;
        // such changes take effect from the next fix.
        listeners.toList().forEach { it.onIndoorLocationChange(location) }
    }

    interface IndoorLocationProviderListener {
        fun onIndoorLocationChange(indoorLocation: IndoorLocation)
    }
}
