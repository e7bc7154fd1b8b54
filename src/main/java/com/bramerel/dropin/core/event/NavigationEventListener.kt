/*
 * A single callback, raised when the navigation page closes, with no value.
 */
package com.bramerel.dropin.core.event

/**
 * What the user does on the route navigation page.
 */
interface NavigationEventListener {
    fun onClose(param: Void?)
}
