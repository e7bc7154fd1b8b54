/*
 * Flutter host activity that registers the map view factory once the engine is configured, so Dart
 * can create native map views by type name.
 */
package com.sample.bramerel

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The app's one activity. The Dart side embeds the map view under [VIEW_TYPE].
 */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // A factory registered under VIEW_TYPE; each embedded view gets its own BramerelMapView
        // from it.
        flutterEngine.platformViewsController.registry.registerViewFactory(
            VIEW_TYPE,
            BramerelMapViewFactory(flutterEngine.dartExecutor.binaryMessenger)
        )
    }

    companion object {
        /**
         * Must equal the viewType string that the Dart side passes when it embeds the view.
         */
        const val VIEW_TYPE = "bramerel_map_view"
    }
}
