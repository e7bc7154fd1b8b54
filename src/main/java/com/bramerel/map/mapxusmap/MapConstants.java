/*
 * Holds property keys and language codes for reading venue, building, level and place data, plus
 * an indoor zoom threshold. Keys containing a colon use a namespaced form such as "addr:street" or
 * "name:en", and the per-language variants append a language code. Every member is a static
 * constant, so the shared instance carries no state.
 */
package com.bramerel.map.mapxusmap;

public final class MapConstants {
    public static final String venueKey = "venue";
    public static final String typeKey = "type";
    public static final String buildingIdsKey = "building_ids";
    public static final String levelOrdinalsKey = "level_ordinals";
    public static final String placeKey = "place";
    public static final String osmRefKey = "osm:ref";
    public static final String refLevelKey = "ref:level";
    public static final String accessibilityDetailKey = "accessibility_detail";
    /**
     * A zoom level value; being a double, it can be compared directly with fractional zoom values.
     */
    public static final double indoorZoomThreshold = 15.6;

    public static final String idKey = "id";
    public static final String refBuildingKey = "ref:building";
    public static final String ordinalKey = "ordinal";
    public static final String buildingKey = "building";
    public static final String levelNamesKey = "level_names";
    public static final String overlapKey = "overlap";
    public static final String levelIdsKey = "level_ids";
    public static final String ordinalsKey = "ordinals";
    public static final String refVenueKey = "ref:venue";

    public static final String addressHouseNumberKey = "addr:housenumber";

    public static final String addressStreetKey = "addr:street";
    /**
     * Each street key is addressStreetKey plus ":" and a language code from below, for example
     * "addr:street" and "ja" give addressStreetJapaneseKey.
     */
    public static final String addressStreetTraditionalChineseKey = "addr:street:zh-Hant";
    public static final String addressStreetSimplifiedChineseKey = "addr:street:zh-Hans";
    public static final String addressStreetEnglishKey = "addr:street:en";
    public static final String addressStreetJapaneseKey = "addr:street:ja";
    public static final String addressStreetKoreanKey = "addr:street:ko";

    public static final String nameKey = "name";
    /**
     * An alias: displayNameKey and nameKey are the same string, so lookups through either read the
     * same property.
     */
    public static final String displayNameKey = nameKey;
    public static final String englishNameKey = "name:en";
    public static final String traditionalChineseNameKey = "name:zh-Hant";
    public static final String simplifiedChineseNameKey = "name:zh-Hans";
    public static final String japaneseNameKey = "name:ja";
    public static final String koreanNameKey = "name:ko";

    public static final String defaultDisplayedBuildingKey = "default_displayed_building";
    public static final String defaultDisplayedOrdinalKey = "default_displayed_ordinal";
    public static final String defaultDisplayedFloorKey = "default_displayed_floor";


    /**
     * These codes match the suffixes of the name and street keys above, so "name:" +
     * japaneseLanguageCode equals japaneseNameKey.
     */
    public static final String englishLanguageCode = "en";
    public static final String traditionalChineseLanguageCode = "zh-Hant";
    /**
     * Same value as the suffix of simplifiedChineseNameKey, despite the differently styled
     * constant name.
     */
    public static final String zhHansLanguageCode = "zh-Hans";
    public static final String japaneseLanguageCode = "ja";
    public static final String koreanLanguageCode = "ko";

    /**
     * All members are static, so this instance exists only for access through an object reference
     * and holds no data.
     */
    public final static MapConstants instance = new MapConstants();
}
