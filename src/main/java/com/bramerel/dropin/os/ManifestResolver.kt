/*
 * Answers permission checks from a per-instance cache that the system fills on first use and that
 * later request results overwrite.
 */
package com.bramerel.dropin.os

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Whether each permission the app uses is granted: read from the system the first time it is asked
 * for, then kept as the latest permission request reported it.
 */
class ManifestResolver(private val context: Context) {
    /**
     * Keyed by permission name. An entry, once present, is the answer until
     * updateUsesPermissionAccessState replaces it.
     */
    private val accessStates = mutableMapOf<String, Boolean>()

    /**
     * getOrPut asks the system only for a permission not yet in the map. For example, a permission
     * that was denied at the first check keeps answering false even after it is granted elsewhere,
     * until an update reports true.
     */
    fun checkPermissionGranted(permission: String): Boolean = accessStates.getOrPut(permission) {
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun updateUsesPermissionAccessState(permission: String, granted: Boolean) {
        accessStates[permission] = granted
    }
}
