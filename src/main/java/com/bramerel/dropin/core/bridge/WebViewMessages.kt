/*
 * Pushes location and bearing into the page by building a JavaScript call as text and posting it
 * to the main looper through one shared Handler. Calls from any thread therefore run on the main
 * thread in the order they were posted.
 */
package com.bramerel.dropin.core.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.bramerel.dropin.core.beans.LocationInfo
import org.json.JSONObject

/**
 * Calls the page's `onBearingChanged(degrees)`. May be called from any thread.
 */
fun sendBearing(webView: WebView, bearing: Float) {
    // The float is written with its toString; for example, 12.5f becomes onBearingChanged(12.5).
    evaluate(webView, "onBearingChanged($bearing)")
}

/**
 * Calls the page's `onLocationChanged({lat, lon, buildingId, floorId})`, ids null when unknown.
 * May be called from any thread.
 */
fun sendLocation(webView: WebView, location: LocationInfo) {
    // JSONObject.NULL is used because putting a plain null removes the key; this way the page
    // always receives buildingId and floorId, as null when unknown.
    val json = JSONObject()
        .put("lat", location.latitude)
        .put("lon", location.longitude)
        .put("buildingId", location.building ?: JSONObject.NULL)
        .put("floorId", location.floorInfo?.id ?: JSONObject.NULL)
    // The JSON text works as a JavaScript object literal, for example
    // onLocationChanged({"lat":1.5,"lon":103.8,"buildingId":null,"floorId":null}).
    evaluate(webView, "onLocationChanged($json)")
}

private val mainHandler = Handler(Looper.getMainLooper())

// on the main thread, as the WebView wants, whether or not the WebView is shown at the moment
private fun evaluate(webView: WebView, script: String) {
    mainHandler.post { webView.evaluateJavascript(script, null) }
}
