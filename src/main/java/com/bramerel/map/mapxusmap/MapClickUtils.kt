/*
 * Helpers for taps on the map: one decides whether a tap rectangle hits drawn point annotations,
 * the other turns a tapped indoor place feature into a Poi. Feature properties are read only when
 * they are JSON primitives, through optionalString. stringProperty turns a missing value into an
 * empty string, and firstString tries a list of keys in order. toPoi also reads the building map
 * of the BramerelMapState, so a place in a building that is not loaded yet gets no floor name and
 * falls back to its own ordinal property.
 */
package com.bramerel.map.mapxusmap

import android.graphics.RectF
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.model.BramerelMapState
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap

/**
 * True when point annotations (or their info window) are drawn in the rectangle: such a tap belongs
 * to the annotation, not to the map.
 */
internal fun hasFeaturesInRect(rect: RectF, mapboxMap: MapboxMap): Boolean {
    // A null style (not loaded yet) gives no layer ids, so nothing is queried and the result is
    // false. Annotation layers are recognised only by the id prefix.
    val annotationLayerIds = mapboxMap.style?.layers.orEmpty().map { it.id }
        .filter { it.startsWith(MapLayerIds.symbolLayerId) }
    // The emptiness check comes first because queryRenderedFeatures with no layer ids searches
    // every rendered layer, so any drawn map feature in the rectangle would count as a hit.
    return annotationLayerIds.isNotEmpty() &&
        mapboxMap.queryRenderedFeatures(rect, *annotationLayerIds.toTypedArray()).isNotEmpty()
}

/**
 * The property as text (a number as written, e.g. "2"); empty when the feature lacks it.
 */
internal fun Feature.stringProperty(key: String): String =
    optionalString(key).orEmpty()

/**
 * An absent property, a JSON null, an object or an array all give null; a number or boolean comes
 * back as its text.
 */
private fun Feature.optionalString(key: String): String? =
    getProperty(key)?.takeIf { it.isJsonPrimitive }?.asString

/**
 * Keys are tried in order and the first with a primitive value wins, even if that value is an
 * empty string; with no match the result is empty.
 */
private fun Feature.firstString(keys: Array<String>): String =
    keys.firstNotNullOfOrNull { optionalString(it) }.orEmpty()

/**
 * A place feature of the indoor map as a [Poi]: names from the name tags, floor name and ordinal
 * from the loaded building, position from a point geometry or else the tap.
 */
internal fun Feature.toPoi(latLng: LatLng, state: BramerelMapState): Poi {
    val buildingId = stringProperty(MapConstants.refBuildingKey)
    val floorId = stringProperty(MapConstants.refLevelKey)
    // Floor name and ordinal need both ids to match a building already in the state and one of its
    // floors; an unknown building or floor leaves floorName null and takes the ordinal from the
    // feature itself, or null.
    val floor = state.getBuildingMap()[buildingId]?.floors?.firstOrNull { it.id == floorId }
    // Only a point geometry gives a position; for polygons and lines the tapped coordinate is used
    // instead.
    val point = geometry() as? Point
    // Each language tries its tagged detail key first and falls back to the untagged one, so a
    // feature with only the untagged detail carries it in every language; the default entry reads
    // only the untagged key.
    val detail = MapConstants.accessibilityDetailKey
    return Poi(
        id = stringProperty(MapConstants.idKey),
        buildingId = buildingId,
        floor = floorId,
        nameMap = MultilingualObject(
            firstString(NameTagKeys.defaultNameKeys),
            firstString(NameTagKeys.englishNameKeys),
            firstString(NameTagKeys.simplifiedChineseNameKeys),
            firstString(NameTagKeys.traditionalChineseNameKeys),
            firstString(NameTagKeys.japaneseNameKeys),
            firstString(NameTagKeys.koreanNameKeys)
        ),
        floorName = floor?.code,
        ordinal = floor?.ordinal?.toString() ?: optionalString(MapConstants.ordinalKey),
        latitude = point?.latitude() ?: latLng.latitude,
        longitude = point?.longitude() ?: latLng.longitude,
        type = stringProperty(MapConstants.typeKey),
        accessibilityDetailMap = MultilingualObject(
            stringProperty(detail),
            firstString(arrayOf("$detail:${MapConstants.englishLanguageCode}", detail)),
            firstString(arrayOf("$detail:${MapConstants.zhHansLanguageCode}", detail)),
            firstString(arrayOf("$detail:${MapConstants.traditionalChineseLanguageCode}", detail)),
            firstString(arrayOf("$detail:${MapConstants.japaneseLanguageCode}", detail)),
            firstString(arrayOf("$detail:${MapConstants.koreanLanguageCode}", detail))
        )
    )
}

/**
 * Fully qualified because the Mapbox and API LatLng types share a simple name; only latitude and
 * longitude are carried over.
 */
internal fun LatLng.bramerelLatLng(): com.bramerel.map.mapxusmap.api.map.model.LatLng =
    com.bramerel.map.mapxusmap.api.map.model.LatLng(latitude, longitude)
