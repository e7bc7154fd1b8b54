/*
 * Shows one info-window bubble on the map at a time, for whichever annotation was last tapped.
 * showInfoWindow renders the title and snippet into a bitmap and registers it as a style image
 * under a fixed id. It then places a single symbol with that image at the tapped symbol's
 * position, offset upward by the symbol's icon size. The symbol manager and style stay null until
 * the style callback set up in init runs. currentAnnotationId records which annotation is shown,
 * so showing the same id again closes the window, and clearInfoWindow removes both the symbols and
 * the image.
 */
package com.bramerel.map.mapxusmap.impl.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.annotations.BubbleLayout
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.bramerel.map.mapxusmap.LayerUtils
import com.bramerel.map.mapxusmap.R
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.JsonElementUtils

class InfoWindowManager(mapView : MapView, mapboxMap: MapboxMap) {

    /**
     * Stays null until the getStyle callback in init has run.
     */
    private var symbolManager: SymbolManager? = null

    private var style : Style? = null

    /**
     * Id of the annotation whose window is shown; an empty string means no window is shown, which
     * is what clearInfoWindow tests.
     */
    private var currentAnnotationId = ""

    companion object {

        /**
         * Every bubble uses this one image id, so the old image must be removed (clearInfoWindow)
         * before a new bitmap is added under it.
         */
        private const val MARKER_ICON_ID = "bramerel_info_window_icon_id"

        private fun initSymbolManager(
            manager: InfoWindowManager, mv: MapView,
            mapboxMap: MapboxMap, style: Style
        ) {
            manager.style = style
            val symbolManager = SymbolManager(mv, mapboxMap, style)
            // Overlap and ignore-placement make the bubble draw even where it collides with other
            // symbols or labels.
            symbolManager.iconAllowOverlap = true
            symbolManager.iconIgnorePlacement = true
            manager.symbolManager = symbolManager
        }

    }

    init {
        // The callback may run after the constructor returns, so style and symbolManager can still
        // be null right after construction.
        mapboxMap.getStyle {
            initSymbolManager(this, mapView, mapboxMap, it)
        }
    }

    fun destroy() {
        symbolManager?.onDestroy()
    }

    fun getLayerId() = symbolManager?.layerId

    fun clearInfoWindow() {
        if (!TextUtils.isEmpty(currentAnnotationId)) {
            // deleteAll clears every symbol this manager holds; it only ever holds the bubble.
            symbolManager?.deleteAll()

            val style = style
            // The image is touched only on a fully loaded style that still has it, so repeated
            // clears do not fail on a missing image.
            if (style != null && style.isFullyLoaded) {
                if (style.getImage(MARKER_ICON_ID) != null) {
                    style.removeImage(MARKER_ICON_ID)
                }
            }
            currentAnnotationId = ""
        }
    }

    fun showInfoWindow(symbol: Symbol,
                       jsonObject: JsonObject,
                       jsonIdElement : JsonElement){                    
        // JSON null counts as absent; if both title and snippet are absent, nothing changes, and
        // an already open window stays.
        val newTitle = JsonElementUtils.nullIfJsonNull(jsonObject.get("bramerel_annotation_title_id"))?.asString
        val newSnippet = JsonElementUtils.nullIfJsonNull(jsonObject.get("bramerel_annotation_snippet_id"))?.asString

        if (newTitle != null || newSnippet != null) {
            // A different id replaces the shown window; the same id falls through to the else
            // branch and closes it, acting as a toggle.
            if (currentAnnotationId != jsonIdElement.asString){
                clearInfoWindow()

                // build bitmap
                style?.addImage(
                    MARKER_ICON_ID,
                    createInfoWindowBitmap(newTitle, newSnippet)
                )

                // 添加symbol 将symbol显示在指定的位置
                symbolManager?.create(
                    SymbolOptions()
                        .withIconImage(MARKER_ICON_ID)
                        .withIconAnchor("bottom")
                        .withLatLng(
                            symbol.latLng
                        )
                )
                // Scales the vertical offset by the symbol's icon size, falling back to 1 for size
                // 0 or any exception; for example, iconSize 2 gives an offset of -70.
                val styleScaleFactor = try {
                    if (symbol.iconSize != 0f){
                        symbol.iconSize.toFloat()
                    } else
                        1f
                } catch (exception: Exception) {
                    1f
                }

                // 设置偏移量
                LayerUtils.setIconOffsetByZoom(
                    style!!,
                    symbolManager!!.layerId,
                    -3f,
                    -35f * styleScaleFactor
                )
                // Recorded only after the image and symbol are placed, so a later call with the
                // same id toggles the window closed.
                currentAnnotationId = jsonIdElement.asString
            } else
                clearInfoWindow()
        }
    }

    fun hideInfoWindow(annotationId: String) {
        if (currentAnnotationId == annotationId) {
            clearInfoWindow()
        }
    }

    /**
     * Measures the bubble unconstrained so the bitmap is exactly the content size, then puts the
     * arrow near the middle (width 200 gives 95). It lays the view out and draws it into a
     * transparent ARGB bitmap.
     */
    fun createInfoWindowBitmap(title: String?, snippet: String?): Bitmap {
        val layout = LayoutInflater.from(BramerelMapContext.getContext())
            .inflate(R.layout.bramerel_infowindow_content, null) as BubbleLayout

        val textViewTitle = layout.findViewById<TextView>(R.id.infowindow_title)
        val textViewDescription = layout.findViewById<TextView>(R.id.infowindow_description)
        textViewTitle.text = title
        textViewDescription.text = snippet
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        layout.measure(measureSpec, measureSpec)
        val measuredWith = layout.measuredWidth.toFloat()
        layout.setArrowPosition(measuredWith / 2 - 5)
        val measuredHeight = layout.measuredHeight
        layout.layout(0, 0, measuredWith.toInt(), measuredHeight)
        val bitmap = Bitmap.createBitmap(
            measuredWith.toInt(),
            measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        layout.draw(canvas)
        return bitmap
    }

    /**
     * Removes the symbol but leaves currentAnnotationId and the image in place, so a later
     * showInfoWindow with the same id closes rather than reopens.
     */
    fun removeAllSymbols() {
        symbolManager?.deleteAll()
    }
}
