/*
 * Bridges Flutter platform-view creation to BramerelMapView, passing on the shared messenger and
 * the view id.
 */
package com.sample.bramerel

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates a [BramerelMapView] for each map view the Dart side embeds; args are its creation parameters.
 */
class BramerelMapViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory() {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Unchecked cast: a null args passes through as null, and an object that is not a Map
        // throws ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        return BramerelMapView(context, messenger, viewId, args as Map<String, Any?>?)
    }
}
