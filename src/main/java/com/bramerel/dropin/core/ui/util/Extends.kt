/*
 * Supplies screen helpers: address and category labels formatted through string resources, route
 * and marker bitmaps, a throttled clickable modifier, a list-size threshold, and checks for
 * location permission and Wi-Fi state. Each suspend icon loader fetches the Koin-provided Coil
 * ImageLoader and builds a request from either a drawable resource or a URL derived from a
 * material path. It then executes the request and converts the resulting drawable to a Bitmap. The
 * label and icon helpers take their context from BramerelMapContext.getContext() rather than from
 * a caller.
 */
package com.bramerel.dropin.core.ui.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.wifi.WifiManager
import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.drawable.toBitmapOrNull
import coil.ImageLoader
import coil.request.ImageRequest
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.getRouteEndIconFullUrl
import com.bramerel.dropin.api.constant.getRouteStartIconFullUrl
import com.bramerel.dropin.core.data.remote.model.AddressWithLocale
import com.bramerel.dropin.core.utils.getString
import com.bramerel.dropin.core.viewmodel.UniversalSearchMultiData
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.model.building.Address
import org.koin.core.context.GlobalContext

/**
 * Passes house number, then street, as the format arguments of address_house_number.
 */
fun Address.getDisplayString(): String = BramerelMapContext.getContext()
    .getString(R.string.address_house_number, this.housenumber, this.street)

fun AddressWithLocale.getDisplayString(): String = BramerelMapContext.getContext()
    .getString(R.string.address_house_number, this.housenumber, this.street)

/**
 * The name is resolved with getString() before it and venueName fill category_locate_in_venue.
 */
fun UniversalSearchMultiData.CategoryItem.getNameInVenue(): String = BramerelMapContext.getContext()
    .getString(R.string.category_locate_in_venue, name.getString(), venueName)

/**
 * Yields null when the request produces no drawable; otherwise the drawable is rendered at 120 by
 * 188 pixels whatever its intrinsic size.
 */
suspend fun getDropInRouteIcon(@DrawableRes resId: Int): Bitmap? {
    val loader = GlobalContext.get().get<ImageLoader>()
    val request = ImageRequest.Builder(BramerelMapContext.getContext())
        .data(resId)
        .build()
    return loader.execute(request).drawable?.toBitmapOrNull(120,188)
}

/**
 * The URL comes from getRouteStartIconFullUrl(materialPath); the bitmap keeps the drawable's own
 * size, or is null if nothing loaded.
 */
suspend fun getStartRouteIcon(materialPath: String): Bitmap? {
    val loader = GlobalContext.get().get<ImageLoader>()
    val request = ImageRequest.Builder(BramerelMapContext.getContext())
        .data(getRouteStartIconFullUrl(materialPath)).build()
    return loader.execute(request).drawable?.toBitmapOrNull()
}

/**
 * Mirrors getStartRouteIcon but builds the URL with getRouteEndIconFullUrl.
 */
suspend fun getEndRouteIcon(materialPath: String): Bitmap? {
    val loader = GlobalContext.get().get<ImageLoader>()
    val request = ImageRequest.Builder(BramerelMapContext.getContext())
        .data(getRouteEndIconFullUrl(materialPath)).build()
    return loader.execute(request).drawable?.toBitmapOrNull()
}

/**
 * Loads the gate_building drawable from the map component module's resources.
 */
suspend fun getDoorRouteIcon(): Bitmap? {
    val loader = GlobalContext.get().get<ImageLoader>()
    val request = ImageRequest.Builder(BramerelMapContext.getContext())
        .data(com.bramerel.map.mapxusmap.component.R.drawable.gate_building).build()
    return loader.execute(request).drawable?.toBitmapOrNull()
}

suspend fun getWaypointRouteIcon(): Bitmap? {
    val loader = GlobalContext.get().get<ImageLoader>()
    // size(90) asks Coil to decode the marker at 90 pixels.
    val request = ImageRequest.Builder(BramerelMapContext.getContext()).data(R.drawable.icon_waypoint_marker).size(90).build()
    return loader.execute(request).drawable!!.toBitmap()
}

/**
 * size bounds the decoded image, so the same resource can be fetched at different scales.
 */
suspend fun getBitmapByCoil(@DrawableRes resId: Int, size: Int): Bitmap? {
    val loader = GlobalContext.get().get<ImageLoader>()
    val request = ImageRequest.Builder(BramerelMapContext.getContext())
        .data(resId)
        .size(size)
        .build()
    return loader.execute(request).drawable!!.toBitmapOrNull()
}

/**
 * Clickable that ignores clicks arriving less than [interval] ms after the last handled one.
 */
@Composable
fun Modifier.singleClick(
    interval: Int = DEFAULT_SINGLE_CLICK_INTERVAL,
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    onClick: () -> Unit
): Modifier {
    // Remembered across recompositions and starting at 0, so the first click always passes the
    // interval check.
    var lastSingleClickTime by remember { mutableLongStateOf(0L) }
    return this.clickable(enabled = enabled, onClickLabel = onClickLabel, role = role, onClick = {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastSingleClickTime >= interval) {
            onClick()
            // Set only after a handled click, so dropped taps do not push the window forward.
            lastSingleClickTime = currentTime
        }
    })
}

/**
 * Milliseconds.
 */
const val DEFAULT_SINGLE_CLICK_INTERVAL = 500

fun <T> Collection<T>.showLoadMoreButtonCondition(): Boolean {
    // True only for six or more elements; exactly five gives false.
    return this.size > 5
}

/**
 * Both fine and coarse location must be granted; either one alone returns false.
 */
fun Context.hasAccessLocationPermission(): Boolean {
    return this.manifestIncludeAccessFineLocation() && this.manifestIncludeAccessCoarseLocation()
}

private fun Context.manifestIncludeAccessFineLocation(): Boolean {
    return ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
}

private fun Context.manifestIncludeAccessCoarseLocation(): Boolean {
    return ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.ACCESS_COARSE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Casts the WIFI_SERVICE system service to WifiManager and reads its current enabled flag.
 */
fun Context.isWifiEnabled(): Boolean {
    return (getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled
}
