/*
 * Holds string ids for map sources, layers and annotation property keys, grouped arrays of layer
 * ids, and a highlight colour. Source ids and layer ids are separate namespaces, so each id must
 * be passed where its kind is expected. The arrays are shared static objects returned directly by
 * the getter, so writes into them are seen by every reader.
 */
package com.bramerel.map.mapxusmap;

public final class MapLayerIds {
    /**
     * Source ids use underscores (bramerel_level) and layer ids use hyphens (bramerel-level); the two
     * are distinct names.
     */
    public static final String levelSourceId = "bramerel_level";
    public static final String indoorPlanetSourceId = "indoor-planet";
    public static final String levelLayerId = "bramerel-level";
    public static final String levelFillLayerId = "bramerel-level-fill";
    public static final String levelAssistantOutlineLayerId = "bramerel-level-assistant-outline";
    public static final String levelOutlineLayerId = "bramerel-level-outline";

    public static final String buildingLineLayerId = "bramerel-building-line";
    public static final String buildingLineColorLayerId = "bramerel-building-line-color";

    /**
     * Annotation keys name properties stored on map features, not layers or sources.
     */
    public static final String annotationPropertyIdKey = "bramerel_annotation_property_id";
    public static final String annotationFloorIdKey = "bramerel_annotation_floor_id";
    public static final String annotationTitleIdKey = "bramerel_annotation_title_id";
    public static final String annotationSnippetIdKey = "bramerel_annotation_snippet_id";
    public static final String annotationIsVisibleIdKey = "bramerel_annotation_is_visable_id";
    public static final String customDataKey = "custom_data";
    public static final String annotationDefaultIconIdKey = "bramerel_annotation_default_icon_id";
    public static final String infoWindowIconIdKey = "bramerel_info_window_icon_id";

    public static final String poiLayerId = "bramerel-poi";
    public static final String frontLayerId = "front";

    /**
     * This has the same value as buildingLineLayerId, so both constants refer to one layer.
     */
    public static final String buildingLineOutlineLayerId = "bramerel-building-line";
    public static final String buildingNameLayerId = "bramerel-building-name";

    public static final String symbolLayerId = "mapbox-android-symbol-layer";

    /**
     * A hex RGB colour string, not an id.
     */
    public static final String highlightColor = "#A5E3FF";

    public static final String bramerelSourceId = "bramerel";
    public static final String bramerelPlaceSourceId = "bramerel_place";
    public static final String compositeSourceId = "composite";

    public final static MapLayerIds instance = new MapLayerIds();

    /**
     * The forward reference to venueFillLayerId works because that field is a compile-time String
     * constant, which is inlined; if it were computed at runtime, this array would hold null in
     * that slot.
     */
    public final static String[] buildingLayerIds = {MapLayerIds.buildingNameLayerId,
            MapLayerIds.venueFillLayerId,  MapLayerIds.buildingLineLayerId};

    private final static String venueFillLayerId =  "bramerel-venue-fill";

    /**
     * A one-element array, so it can be passed wherever an array of layer ids is needed.
     */
    public final static String[] venueFillLayerIds = {venueFillLayerId};

    public String[] getVenueFillLayerIds() {
        // Returns the shared static array itself, not a copy.
        return venueFillLayerIds;
    }
}
