/*
 * Turns a route request into the address of a web page and publishes it through uiState, which the
 * screen reads to load the page. setupOneMapParameters starts from the base URL resource, adds the
 * style, material path and language, then adds each end point that is given. Every call replaces
 * the address as a whole.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.bramerel.dropin.core.beans.DirectPoint
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
// the committed com.bramerel.dropin.R has no OneMap address; aapt's R of the map package holds
// every string of src/main/res
import com.bramerel.map.mapxusmap.R as ResR

/**
 * @param url the OneMap page to show; empty until [WebContainerViewModel.setupOneMapParameters]
 */
data class WebContainerUIState(
    val url: String = "",
)

/**
 * Builds the address of the OneMap page from the base URL (string resource onemap_base_url) and
 * the parameters of a route request.
 */
class WebContainerViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(WebContainerUIState())
    val uiState: StateFlow<WebContainerUIState>
        get() = _uiState

    /**
     * A point that is null leaves its parameters out, so the page asks for it.
     *
     * @param language the language tag of the page, e.g. "en", "zh-Hant"
     */
    fun setupOneMapParameters(
        mapStyle: String,
        materialPath: String,
        startPoint: DirectPoint?,
        desPoint: DirectPoint?,
        language: String,
    ) {
        // appendQueryParameter percent-encodes each value, so names with spaces or symbols stay
        // within their own parameter.
        val builder = Uri.parse(getApplication<Application>().getString(ResR.string.onemap_base_url)).buildUpon()
            .appendQueryParameter("mapStyle", mapStyle)
            .appendQueryParameter("materialPath", materialPath)
            .appendQueryParameter("lang", language)
        startPoint?.let { builder.appendPoint("start", it) }
        desPoint?.let { builder.appendPoint("end", it) }
        // Parameters appear in the order they were appended: style, material path, language,
        // start, end.
        _uiState.update { it.copy(url = builder.build().toString()) }
    }

    /** prefix = lat,lon and prefixName, then the indoor place when known. */
    private fun Uri.Builder.appendPoint(prefix: String, point: DirectPoint) {
        // E.g. prefix "start" at 1.3, 103.8 named "A" adds start=1.3,103.8 and startName=A before
        // encoding, then only the indoor ids that are not null.
        appendQueryParameter(prefix, "${point.coordinate.lat},${point.coordinate.lon}")
        appendQueryParameter("${prefix}Name", point.name)
        point.venueId?.let { appendQueryParameter("${prefix}VenueId", it) }
        point.buildingId?.let { appendQueryParameter("${prefix}BuildingId", it) }
        point.levelId?.let { appendQueryParameter("${prefix}FloorId", it) }
    }
}
