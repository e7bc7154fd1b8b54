/*
 * Makes "-front" copies of fill, line and symbol style layers, reads and writes layer filters and
 * source ids through reflection, and builds a few building and icon styling expressions. The three
 * copy functions share one sequence: create a layer with the original's id plus "-front" on the
 * same source and source layer, copy each property that is set, then copy transitions, filter and
 * zoom range. The copies are only returned, so the caller decides where and whether to add them to
 * a style. The only shared state is methodCache. getLayerFilter, getLayerSourceId and
 * setLayerFilter fill it lazily with reflected Method objects, and nothing removes entries.
 */
package com.bramerel.map.mapxusmap

import android.graphics.Color
import android.util.Log
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import java.lang.reflect.Method

/**
 * Stateless helpers apart from methodCache. Every function takes the layer, style or map it works
 * on as a parameter.
 */
object LayerUtils {
    /**
     * Log tag; in this object it is used only by the warning in setLayerFilter.
     */
    const val TAG = "LayerUtils"

    // Reflected layer accessors, keyed by "<layer class>-<method name>"
    val methodCache = mutableMapOf<String, Method>()

    /**
     * Builds a new SymbolLayer that mirrors the given one and returns it without adding it to any
     * style. The id gets "-front" appended, so "poi-label" becomes "poi-label-front". Calling this
     * twice on the same layer gives two layers with the same id. The original layer is only read,
     * never changed.
     */
    fun copySymbolLayerToFront(symbolLayer: SymbolLayer): SymbolLayer {
        val frontLayer = SymbolLayer(symbolLayer.id + "-front", symbolLayer.sourceId)
        frontLayer.setSourceLayer(symbolLayer.sourceLayer)
        // Every property line follows the same pattern. An unset property is skipped, so the copy
        // keeps the library default instead of receiving an explicit null. A property held as an
        // expression is copied as that expression, so zoom- or data-driven styling stays intact.
        // Otherwise the constant value is copied.
        if (!symbolLayer.iconAllowOverlap.isNull) frontLayer.setProperties(symbolLayer.iconAllowOverlap.let { if (it.isExpression()) PropertyFactory.iconAllowOverlap(it.expression) else PropertyFactory.iconAllowOverlap(it.value) })
        if (!symbolLayer.iconAnchor.isNull) frontLayer.setProperties(symbolLayer.iconAnchor.let { if (it.isExpression()) PropertyFactory.iconAnchor(it.expression) else PropertyFactory.iconAnchor(it.value) })
        if (!symbolLayer.iconIgnorePlacement.isNull) frontLayer.setProperties(symbolLayer.iconIgnorePlacement.let { if (it.isExpression()) PropertyFactory.iconIgnorePlacement(it.expression) else PropertyFactory.iconIgnorePlacement(it.value) })
        if (!symbolLayer.iconImage.isNull) frontLayer.setProperties(symbolLayer.iconImage.let { if (it.isExpression()) PropertyFactory.iconImage(it.expression) else PropertyFactory.iconImage(it.value) })
        if (!symbolLayer.iconOffset.isNull) frontLayer.setProperties(symbolLayer.iconOffset.let { if (it.isExpression()) PropertyFactory.iconOffset(it.expression) else PropertyFactory.iconOffset(it.value) })
        if (!symbolLayer.iconOptional.isNull) frontLayer.setProperties(symbolLayer.iconOptional.let { if (it.isExpression()) PropertyFactory.iconOptional(it.expression) else PropertyFactory.iconOptional(it.value) })
        if (!symbolLayer.iconPadding.isNull) frontLayer.setProperties(symbolLayer.iconPadding.let { if (it.isExpression()) PropertyFactory.iconPadding(it.expression) else PropertyFactory.iconPadding(it.value) })
        if (!symbolLayer.iconPitchAlignment.isNull) frontLayer.setProperties(symbolLayer.iconPitchAlignment.let { if (it.isExpression()) PropertyFactory.iconPitchAlignment(it.expression) else PropertyFactory.iconPitchAlignment(it.value) })
        if (!symbolLayer.iconRotate.isNull) frontLayer.setProperties(symbolLayer.iconRotate.let { if (it.isExpression()) PropertyFactory.iconRotate(it.expression) else PropertyFactory.iconRotate(it.value) })
        if (!symbolLayer.iconRotationAlignment.isNull) frontLayer.setProperties(symbolLayer.iconRotationAlignment.let { if (it.isExpression()) PropertyFactory.iconRotationAlignment(it.expression) else PropertyFactory.iconRotationAlignment(it.value) })
        if (!symbolLayer.iconSize.isNull) frontLayer.setProperties(symbolLayer.iconSize.let { if (it.isExpression()) PropertyFactory.iconSize(it.expression) else PropertyFactory.iconSize(it.value) })
        if (!symbolLayer.iconTextFit.isNull) frontLayer.setProperties(symbolLayer.iconTextFit.let { if (it.isExpression()) PropertyFactory.iconTextFit(it.expression) else PropertyFactory.iconTextFit(it.value) })
        if (!symbolLayer.iconTextFitPadding.isNull) frontLayer.setProperties(symbolLayer.iconTextFitPadding.let { if (it.isExpression()) PropertyFactory.iconTextFitPadding(it.expression) else PropertyFactory.iconTextFitPadding(it.value) })
        if (!symbolLayer.iconKeepUpright.isNull) frontLayer.setProperties(symbolLayer.iconKeepUpright.let { if (it.isExpression()) PropertyFactory.iconKeepUpright(it.expression) else PropertyFactory.iconKeepUpright(it.value) })
        if (!symbolLayer.textKeepUpright.isNull) frontLayer.setProperties(symbolLayer.textKeepUpright.let { if (it.isExpression()) PropertyFactory.textKeepUpright(it.expression) else PropertyFactory.textKeepUpright(it.value) })
        if (!symbolLayer.textMaxAngle.isNull) frontLayer.setProperties(symbolLayer.textMaxAngle.let { if (it.isExpression()) PropertyFactory.textMaxAngle(it.expression) else PropertyFactory.textMaxAngle(it.value) })
        if (!symbolLayer.textMaxWidth.isNull) frontLayer.setProperties(symbolLayer.textMaxWidth.let { if (it.isExpression()) PropertyFactory.textMaxWidth(it.expression) else PropertyFactory.textMaxWidth(it.value) })
        if (!symbolLayer.symbolAvoidEdges.isNull) frontLayer.setProperties(symbolLayer.symbolAvoidEdges.let { if (it.isExpression()) PropertyFactory.symbolAvoidEdges(it.expression) else PropertyFactory.symbolAvoidEdges(it.value) })
        if (!symbolLayer.symbolPlacement.isNull) frontLayer.setProperties(symbolLayer.symbolPlacement.let { if (it.isExpression()) PropertyFactory.symbolPlacement(it.expression) else PropertyFactory.symbolPlacement(it.value) })
        if (!symbolLayer.symbolSortKey.isNull) frontLayer.setProperties(symbolLayer.symbolSortKey.let { if (it.isExpression()) PropertyFactory.symbolSortKey(it.expression) else PropertyFactory.symbolSortKey(it.value) })
        if (!symbolLayer.symbolSpacing.isNull) frontLayer.setProperties(symbolLayer.symbolSpacing.let { if (it.isExpression()) PropertyFactory.symbolSpacing(it.expression) else PropertyFactory.symbolSpacing(it.value) })
        if (!symbolLayer.symbolZOrder.isNull) frontLayer.setProperties(symbolLayer.symbolZOrder.let { if (it.isExpression()) PropertyFactory.symbolZOrder(it.expression) else PropertyFactory.symbolZOrder(it.value) })
        if (!symbolLayer.textField.isNull) frontLayer.setProperties(symbolLayer.textField.let { if (it.isExpression()) PropertyFactory.textField(it.expression) else PropertyFactory.textField(it.value) })
        if (!symbolLayer.textAllowOverlap.isNull) frontLayer.setProperties(symbolLayer.textAllowOverlap.let { if (it.isExpression()) PropertyFactory.textAllowOverlap(it.expression) else PropertyFactory.textAllowOverlap(it.value) })
        if (!symbolLayer.textAnchor.isNull) frontLayer.setProperties(symbolLayer.textAnchor.let { if (it.isExpression()) PropertyFactory.textAnchor(it.expression) else PropertyFactory.textAnchor(it.value) })
        if (!symbolLayer.textFont.isNull) frontLayer.setProperties(symbolLayer.textFont.let { if (it.isExpression()) PropertyFactory.textFont(it.expression) else PropertyFactory.textFont(it.value) })
        if (!symbolLayer.textSize.isNull) frontLayer.setProperties(symbolLayer.textSize.let { if (it.isExpression()) PropertyFactory.textSize(it.expression) else PropertyFactory.textSize(it.value) })
        if (!symbolLayer.textIgnorePlacement.isNull) frontLayer.setProperties(symbolLayer.textIgnorePlacement.let { if (it.isExpression()) PropertyFactory.textIgnorePlacement(it.expression) else PropertyFactory.textIgnorePlacement(it.value) })
        if (!symbolLayer.textJustify.isNull) frontLayer.setProperties(symbolLayer.textJustify.let { if (it.isExpression()) PropertyFactory.textJustify(it.expression) else PropertyFactory.textJustify(it.value) })
        if (!symbolLayer.textLetterSpacing.isNull) frontLayer.setProperties(symbolLayer.textLetterSpacing.let { if (it.isExpression()) PropertyFactory.textLetterSpacing(it.expression) else PropertyFactory.textLetterSpacing(it.value) })
        if (!symbolLayer.textLineHeight.isNull) frontLayer.setProperties(symbolLayer.textLineHeight.let { if (it.isExpression()) PropertyFactory.textLineHeight(it.expression) else PropertyFactory.textLineHeight(it.value) })
        if (!symbolLayer.textOffset.isNull) frontLayer.setProperties(symbolLayer.textOffset.let { if (it.isExpression()) PropertyFactory.textOffset(it.expression) else PropertyFactory.textOffset(it.value) })
        if (!symbolLayer.textOptional.isNull) frontLayer.setProperties(symbolLayer.textOptional.let { if (it.isExpression()) PropertyFactory.textOptional(it.expression) else PropertyFactory.textOptional(it.value) })
        if (!symbolLayer.textPadding.isNull) frontLayer.setProperties(symbolLayer.textPadding.let { if (it.isExpression()) PropertyFactory.textPadding(it.expression) else PropertyFactory.textPadding(it.value) })
        if (!symbolLayer.textPitchAlignment.isNull) frontLayer.setProperties(symbolLayer.textPitchAlignment.let { if (it.isExpression()) PropertyFactory.textPitchAlignment(it.expression) else PropertyFactory.textPitchAlignment(it.value) })
        if (!symbolLayer.textRadialOffset.isNull) frontLayer.setProperties(symbolLayer.textRadialOffset.let { if (it.isExpression()) PropertyFactory.textRadialOffset(it.expression) else PropertyFactory.textRadialOffset(it.value) })
        if (!symbolLayer.textRotate.isNull) frontLayer.setProperties(symbolLayer.textRotate.let { if (it.isExpression()) PropertyFactory.textRotate(it.expression) else PropertyFactory.textRotate(it.value) })
        if (!symbolLayer.textRotationAlignment.isNull) frontLayer.setProperties(symbolLayer.textRotationAlignment.let { if (it.isExpression()) PropertyFactory.textRotationAlignment(it.expression) else PropertyFactory.textRotationAlignment(it.value) })
        if (!symbolLayer.textTransform.isNull) frontLayer.setProperties(symbolLayer.textTransform.let { if (it.isExpression()) PropertyFactory.textTransform(it.expression) else PropertyFactory.textTransform(it.value) })
        if (!symbolLayer.textVariableAnchor.isNull) frontLayer.setProperties(symbolLayer.textVariableAnchor.let { if (it.isExpression()) PropertyFactory.textVariableAnchor(it.expression) else PropertyFactory.textVariableAnchor(it.value) })
        if (!symbolLayer.textWritingMode.isNull) frontLayer.setProperties(symbolLayer.textWritingMode.let { if (it.isExpression()) PropertyFactory.textWritingMode(it.expression) else PropertyFactory.textWritingMode(it.value) })
        if (!symbolLayer.iconColor.isNull) frontLayer.setProperties(symbolLayer.iconColor.let { if (it.isExpression()) PropertyFactory.iconColor(it.expression) else PropertyFactory.iconColor(it.value) })
        if (!symbolLayer.iconHaloBlur.isNull) frontLayer.setProperties(symbolLayer.iconHaloBlur.let { if (it.isExpression()) PropertyFactory.iconHaloBlur(it.expression) else PropertyFactory.iconHaloBlur(it.value) })
        if (!symbolLayer.iconHaloColor.isNull) frontLayer.setProperties(symbolLayer.iconHaloColor.let { if (it.isExpression()) PropertyFactory.iconHaloColor(it.expression) else PropertyFactory.iconHaloColor(it.value) })
        if (!symbolLayer.iconHaloWidth.isNull) frontLayer.setProperties(symbolLayer.iconHaloWidth.let { if (it.isExpression()) PropertyFactory.iconHaloWidth(it.expression) else PropertyFactory.iconHaloWidth(it.value) })
        if (!symbolLayer.iconOpacity.isNull) frontLayer.setProperties(symbolLayer.iconOpacity.let { if (it.isExpression()) PropertyFactory.iconOpacity(it.expression) else PropertyFactory.iconOpacity(it.value) })
        if (!symbolLayer.iconTranslate.isNull) frontLayer.setProperties(symbolLayer.iconTranslate.let { if (it.isExpression()) PropertyFactory.iconTranslate(it.expression) else PropertyFactory.iconTranslate(it.value) })
        if (!symbolLayer.iconTranslateAnchor.isNull) frontLayer.setProperties(symbolLayer.iconTranslateAnchor.let { if (it.isExpression()) PropertyFactory.iconTranslateAnchor(it.expression) else PropertyFactory.iconTranslateAnchor(it.value) })
        if (!symbolLayer.textColor.isNull) frontLayer.setProperties(symbolLayer.textColor.let { if (it.isExpression()) PropertyFactory.textColor(it.expression) else PropertyFactory.textColor(it.value) })
        if (!symbolLayer.textHaloBlur.isNull) frontLayer.setProperties(symbolLayer.textHaloBlur.let { if (it.isExpression()) PropertyFactory.textHaloBlur(it.expression) else PropertyFactory.textHaloBlur(it.value) })
        if (!symbolLayer.textHaloColor.isNull) frontLayer.setProperties(symbolLayer.textHaloColor.let { if (it.isExpression()) PropertyFactory.textHaloColor(it.expression) else PropertyFactory.textHaloColor(it.value) })
        if (!symbolLayer.textHaloWidth.isNull) frontLayer.setProperties(symbolLayer.textHaloWidth.let { if (it.isExpression()) PropertyFactory.textHaloWidth(it.expression) else PropertyFactory.textHaloWidth(it.value) })
        if (!symbolLayer.textOpacity.isNull) frontLayer.setProperties(symbolLayer.textOpacity.let { if (it.isExpression()) PropertyFactory.textOpacity(it.expression) else PropertyFactory.textOpacity(it.value) })
        if (!symbolLayer.textTranslate.isNull) frontLayer.setProperties(symbolLayer.textTranslate.let { if (it.isExpression()) PropertyFactory.textTranslate(it.expression) else PropertyFactory.textTranslate(it.value) })
        if (!symbolLayer.textTranslateAnchor.isNull) frontLayer.setProperties(symbolLayer.textTranslateAnchor.let { if (it.isExpression()) PropertyFactory.textTranslateAnchor(it.expression) else PropertyFactory.textTranslateAnchor(it.value) })
        // Visibility is copied only as its constant value; no expression branch is tried.
        if (!symbolLayer.visibility.isNull) frontLayer.setProperties(PropertyFactory.visibility(symbolLayer.visibility.value))
        // Transitions are copied with no null check, so the copy fades colors, halos, opacity and
        // translation with the same duration and delay as the original.
        frontLayer.setIconColorTransition(symbolLayer.iconColorTransition)
        frontLayer.setIconHaloBlurTransition(symbolLayer.iconHaloBlurTransition)
        frontLayer.setIconHaloColorTransition(symbolLayer.iconHaloColorTransition)
        frontLayer.setIconHaloWidthTransition(symbolLayer.iconHaloWidthTransition)
        frontLayer.setIconOpacityTransition(symbolLayer.iconOpacityTransition)
        frontLayer.setIconTranslateTransition(symbolLayer.iconTranslateTransition)
        frontLayer.setTextColorTransition(symbolLayer.textColorTransition)
        frontLayer.setTextHaloBlurTransition(symbolLayer.textHaloBlurTransition)
        frontLayer.setTextHaloColorTransition(symbolLayer.textHaloColorTransition)
        frontLayer.setTextHaloWidthTransition(symbolLayer.textHaloWidthTransition)
        frontLayer.setTextOpacityTransition(symbolLayer.textOpacityTransition)
        frontLayer.setTextTranslateTransition(symbolLayer.textTranslateTransition)

        // The filter is set only when the original has one. Without it the copy draws every
        // feature of the source layer.
        symbolLayer.filter?.let {
            frontLayer.setFilter(it)
        }
        // Copying the zoom range makes the copy appear and disappear at the same zoom levels as
        // the original.
        frontLayer.maxZoom = symbolLayer.maxZoom
        frontLayer.minZoom = symbolLayer.minZoom
        return frontLayer
    }

    /**
     * Calls the public no-argument getFilter of the layer's runtime class through reflection and
     * caches the Method for later calls. The result is null when the method is absent, when the
     * call throws, when the result is not an Expression, and when the layer simply has no filter.
     * Callers cannot tell these cases apart.
     */
    fun getLayerFilter(layer: Layer): Expression? {
        val clazz = layer::class.java
        // One cache entry per runtime class and accessor, named by the class's simple name, for
        // example "FillLayer-getFilter".
        val key = "${clazz.simpleName}-getFilter"
        return try {
            // getOrPut stores the Method only if getMethod returns it. A NoSuchMethodException
            // leaves the cache unchanged, so the lookup is tried again, and fails again, on each
            // call for that class.
            val method = methodCache.getOrPut(key) {
                clazz.getMethod("getFilter")
            }
            // Exceptions thrown inside getFilter arrive wrapped in InvocationTargetException, and
            // the catch below turns them into null.
            method?.invoke(layer) as? Expression
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same reflective path as getLayerFilter, with its own cache key. It yields the layer's source
     * id as a String, or null on any failure or non-String result.
     */
    fun getLayerSourceId(layer: Layer): String? {
        val clazz = layer::class.java
        val key = "${clazz.simpleName}-getSourceId"
        return try {
            val method = methodCache.getOrPut(key) {
                clazz.getMethod("getSourceId")
            }
            method?.invoke(layer) as? String
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The expression is applied directly as the opacity, so it can be a literal or a data- or
     * zoom-driven expression. Example: id "Bramerel-Building-Line-Color" on a LineLayer gets line
     * opacity, while the same id on a FillLayer matches the first test and gets fill opacity.
     */
    fun setBuildingLineOpacity(layer: Layer, expression: Expression) {
        val layerId = layer.id
        // The id check ignores case. "bramerel-building-line" is also a prefix of
        // "bramerel-building-line-color", so the layer type decides the branch. A FillLayer with
        // either prefix gets fill opacity. A LineLayer changes only when its id carries the longer
        // "-color" prefix. Any other layer is left untouched.
        if (layerId.startsWith("bramerel-building-line", true) && layer is FillLayer) {
            layer.setProperties(PropertyFactory.fillOpacity(expression))
        } else if (layerId.startsWith("bramerel-building-line-color", true) && layer is LineLayer) {
            layer.setProperties(PropertyFactory.lineOpacity(expression))
        }
    }

    /**
     * Same steps as copySymbolLayerToFront, for line layers: new id with "-front", same source and
     * source layer, set properties, transitions, filter and zoom range. The result is returned
     * without being added to a style.
     */
    fun copyLineLayerToFront(lineLayer: LineLayer): LineLayer {
        val frontLayer = LineLayer(lineLayer.id + "-front", lineLayer.sourceId)
        frontLayer.setSourceLayer(lineLayer.sourceLayer)

        if (!lineLayer.lineCap.isNull) frontLayer.setProperties(lineLayer.lineCap.let { if (it.isExpression()) PropertyFactory.lineCap(it.expression) else PropertyFactory.lineCap(it.value) })
        if (!lineLayer.lineJoin.isNull) frontLayer.setProperties(lineLayer.lineJoin.let { if (it.isExpression()) PropertyFactory.lineJoin(it.expression) else PropertyFactory.lineJoin(it.value) })
        if (!lineLayer.lineMiterLimit.isNull) frontLayer.setProperties(lineLayer.lineMiterLimit.let { if (it.isExpression()) PropertyFactory.lineMiterLimit(it.expression) else PropertyFactory.lineMiterLimit(it.value) })
        if (!lineLayer.lineRoundLimit.isNull) frontLayer.setProperties(lineLayer.lineRoundLimit.let { if (it.isExpression()) PropertyFactory.lineRoundLimit(it.expression) else PropertyFactory.lineRoundLimit(it.value) })
        if (!lineLayer.lineSortKey.isNull) frontLayer.setProperties(lineLayer.lineSortKey.let { if (it.isExpression()) PropertyFactory.lineSortKey(it.expression) else PropertyFactory.lineSortKey(it.value) })
        if (!lineLayer.lineBlur.isNull) frontLayer.setProperties(lineLayer.lineBlur.let { if (it.isExpression()) PropertyFactory.lineBlur(it.expression) else PropertyFactory.lineBlur(it.value) })
        if (!lineLayer.lineColor.isNull) frontLayer.setProperties(lineLayer.lineColor.let { if (it.isExpression()) PropertyFactory.lineColor(it.expression) else PropertyFactory.lineColor(it.value) })
        if (!lineLayer.lineDasharray.isNull) frontLayer.setProperties(lineLayer.lineDasharray.let { if (it.isExpression()) PropertyFactory.lineDasharray(it.expression) else PropertyFactory.lineDasharray(it.value) })
        if (!lineLayer.lineGapWidth.isNull) frontLayer.setProperties(lineLayer.lineGapWidth.let { if (it.isExpression()) PropertyFactory.lineGapWidth(it.expression) else PropertyFactory.lineGapWidth(it.value) })
        // Unlike the other properties, the line gradient is copied only when it is an expression.
        // A set non-expression value is dropped, and the copy keeps the default.
        lineLayer.lineGradient.takeUnless { it.isNull }?.let {
            if (it.isExpression()) frontLayer.setProperties(PropertyFactory.lineGradient(it.expression))
        }
        if (!lineLayer.lineOffset.isNull) frontLayer.setProperties(lineLayer.lineOffset.let { if (it.isExpression()) PropertyFactory.lineOffset(it.expression) else PropertyFactory.lineOffset(it.value) })
        if (!lineLayer.lineOpacity.isNull) frontLayer.setProperties(lineLayer.lineOpacity.let { if (it.isExpression()) PropertyFactory.lineOpacity(it.expression) else PropertyFactory.lineOpacity(it.value) })
        if (!lineLayer.linePattern.isNull) frontLayer.setProperties(lineLayer.linePattern.let { if (it.isExpression()) PropertyFactory.linePattern(it.expression) else PropertyFactory.linePattern(it.value) })
        if (!lineLayer.lineTranslate.isNull) frontLayer.setProperties(lineLayer.lineTranslate.let { if (it.isExpression()) PropertyFactory.lineTranslate(it.expression) else PropertyFactory.lineTranslate(it.value) })
        if (!lineLayer.lineTranslateAnchor.isNull) frontLayer.setProperties(lineLayer.lineTranslateAnchor.let { if (it.isExpression()) PropertyFactory.lineTranslateAnchor(it.expression) else PropertyFactory.lineTranslateAnchor(it.value) })
        if (!lineLayer.lineWidth.isNull) frontLayer.setProperties(lineLayer.lineWidth.let { if (it.isExpression()) PropertyFactory.lineWidth(it.expression) else PropertyFactory.lineWidth(it.value) })
        // Visibility is copied as a plain value, as in the symbol copy.
        if (!lineLayer.visibility.isNull) frontLayer.setProperties(PropertyFactory.visibility(lineLayer.visibility.value))
        // Paint transitions are copied unconditionally so animated changes time the same on both
        // layers.
        frontLayer.setLineBlurTransition(lineLayer.lineBlurTransition)
        frontLayer.setLineColorTransition(lineLayer.lineColorTransition)
        frontLayer.setLineDasharrayTransition(lineLayer.lineDasharrayTransition)
        frontLayer.setLineGapWidthTransition(lineLayer.lineGapWidthTransition)
        frontLayer.setLineOffsetTransition(lineLayer.lineOffsetTransition)
        frontLayer.setLineOpacityTransition(lineLayer.lineOpacityTransition)
        frontLayer.setLinePatternTransition(lineLayer.linePatternTransition)
        frontLayer.setLineTranslateTransition(lineLayer.lineTranslateTransition)
        frontLayer.setLineWidthTransition(lineLayer.lineWidthTransition)

        // No filter on the original means no filter on the copy.
        lineLayer.filter?.let {
            frontLayer.setFilter(it)
        }
        frontLayer.maxZoom = lineLayer.maxZoom
        frontLayer.minZoom = lineLayer.minZoom
        return frontLayer
    }

    /**
     * Fill-layer version of the same copy sequence. The returned layer shares source and source
     * layer with the original and is not added to any style here.
     */
    fun copyFillLayerToFront(fillLayer: FillLayer): FillLayer {
        val frontLayer = FillLayer(fillLayer.id + "-front", fillLayer.sourceId)
        frontLayer.setSourceLayer(fillLayer.sourceLayer)

        if (!fillLayer.fillSortKey.isNull) frontLayer.setProperties(fillLayer.fillSortKey.let { if (it.isExpression()) PropertyFactory.fillSortKey(it.expression) else PropertyFactory.fillSortKey(it.value) })
        if (!fillLayer.fillAntialias.isNull) frontLayer.setProperties(fillLayer.fillAntialias.let { if (it.isExpression()) PropertyFactory.fillAntialias(it.expression) else PropertyFactory.fillAntialias(it.value) })
        if (!fillLayer.fillColor.isNull) frontLayer.setProperties(fillLayer.fillColor.let { if (it.isExpression()) PropertyFactory.fillColor(it.expression) else PropertyFactory.fillColor(it.value) })
        if (!fillLayer.fillOpacity.isNull) frontLayer.setProperties(fillLayer.fillOpacity.let { if (it.isExpression()) PropertyFactory.fillOpacity(it.expression) else PropertyFactory.fillOpacity(it.value) })
        if (!fillLayer.fillOutlineColor.isNull) frontLayer.setProperties(fillLayer.fillOutlineColor.let { if (it.isExpression()) PropertyFactory.fillOutlineColor(it.expression) else PropertyFactory.fillOutlineColor(it.value) })
        if (!fillLayer.fillPattern.isNull) frontLayer.setProperties(fillLayer.fillPattern.let { if (it.isExpression()) PropertyFactory.fillPattern(it.expression) else PropertyFactory.fillPattern(it.value) })
        if (!fillLayer.fillTranslate.isNull) frontLayer.setProperties(fillLayer.fillTranslate.let { if (it.isExpression()) PropertyFactory.fillTranslate(it.expression) else PropertyFactory.fillTranslate(it.value) })
        if (!fillLayer.fillTranslateAnchor.isNull) frontLayer.setProperties(fillLayer.fillTranslateAnchor.let { if (it.isExpression()) PropertyFactory.fillTranslateAnchor(it.expression) else PropertyFactory.fillTranslateAnchor(it.value) })
        // Visibility is again copied only as a constant value.
        if (!fillLayer.visibility.isNull) frontLayer.setProperties(PropertyFactory.visibility(fillLayer.visibility.value))
        // Fill transitions are copied with no null check, matching the other copy functions.
        frontLayer.setFillColorTransition(fillLayer.fillColorTransition)
        frontLayer.setFillOpacityTransition(fillLayer.fillOpacityTransition)
        frontLayer.setFillOutlineColorTransition(fillLayer.fillOutlineColorTransition)
        frontLayer.setFillPatternTransition(fillLayer.fillPatternTransition)
        frontLayer.setFillTranslateTransition(fillLayer.fillTranslateTransition)

        // The filter is copied only when present.
        fillLayer.filter?.let {
            frontLayer.setFilter(it)
        }
        frontLayer.maxZoom = fillLayer.maxZoom
        frontLayer.minZoom = fillLayer.minZoom
        return frontLayer
    }

    /**
     * Chooses the copy function by runtime layer type. Any other layer type (circle, raster,
     * background and so on) gives null, so callers must skip or handle those layers.
     */
    fun copyLayerToFront(layer: Layer): Layer? {
        return when (layer) {
            is FillLayer -> copyFillLayerToFront(layer)
            is LineLayer -> copyLineLayerToFront(layer)
            is SymbolLayer -> copySymbolLayerToFront(layer)
            else -> null
        }
    }

    /**
     * Returns an empty array when the map or its style is null. Otherwise it returns the ids of
     * symbol layers whose source layer is exactly "bramerel_place", in the style's layer order.
     */
    fun getPlaceLayerIds(map: MapboxMap?): Array<String> {
        // A null map or a map without a loaded style returns at once with an empty array.
        val layers = map?.style?.layers ?: return emptyArray()
        val ids = mutableListOf<String>()
        for (layer in layers) {
            // The source-layer comparison is exact and case-sensitive, unlike the case-insensitive
            // id test in setBuildingLineOpacity. Layers of other types are left out even if they
            // use the same source layer.
            if (layer is SymbolLayer && layer.sourceLayer == "bramerel_place") {
                ids.add(layer.id)
            }
        }
        return ids.toTypedArray()
    }

    /**
     * Sets the filter through the runtime class's setFilter(Expression), reusing a cached Method.
     * The expression is passed as given, including null. Any failure is only logged, with the
     * layer id, and the caller gets no signal that the filter was not applied.
     */
    fun setLayerFilter(layer: Layer, expression: Expression?) {
        val clazz: Class<*> = layer::class.java
        // The key differs from the getter keys, for example "LineLayer-setFilter", so readers and
        // writers of one class share the map without clashing.
        val key = "${clazz.simpleName}-setFilter"
        try {
            val method = methodCache.getOrPut(key) {
                // getMethod matches the declared parameter type exactly, so only a setFilter
                // declared to take Expression is found.
                clazz.getMethod("setFilter", Expression::class.java)
            }
            method?.invoke(layer, expression)
        } catch (e: Exception) {
            Log.w(TAG, "filter not set on ${layer.id}", e)
        }
    }

    /**
     * Gives the symbol layer with this id an icon offset that changes at zoom 18. If no layer has
     * that id the safe call does nothing. Example: x = 0, y = -10 gives [0, -10] below zoom 18 and
     * [0, -15] from zoom 18 up. Icon offsets treat positive y as down, so the icon sits 5 units
     * higher when zoomed in.
     */
    fun setIconOffsetByZoom(style: Style, layerId: String, x: Float, y: Float) {
        style.getLayerAs<SymbolLayer>(layerId)?.setProperties(
            PropertyFactory.iconOffset(
                Expression.step(
                    Expression.zoom(),
                    Expression.literal(arrayOf(x, y)),
                    Expression.stop(18, arrayOf(x, y - 5))
                )
            )
        )
    }

    /**
     * Builds a color expression that shows lineColor only on the building whose "ref:building"
     * property equals buildingId. Everything else is transparent.
     */
    fun createBuildingColorExpression(
        buildingId: String,
        lineColor: Expression
    ): Expression {
        // match compares the feature's "ref:building" value against the single stop. Example: with
        // buildingId "B12", a feature with "B12" gets lineColor. A feature with "B7", or with no
        // such property, falls to the transparent default.
        return Expression.match(
            Expression.get("ref:building"),
            Expression.color(Color.TRANSPARENT),
            Expression.stop(buildingId, lineColor)
        )
    }

}
