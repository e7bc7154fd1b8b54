// Stand-in for the annotation plugin's Symbol: one icon at a position, drawn through its SymbolManager's layer.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * There are no setters here, unlike the plugin's Symbol, which can change its position and icon
 * after it is created.
 */
public class Symbol {
    private final long id;
    private final SymbolOptions options;

    Symbol(long id, SymbolOptions options) {
        this.id = id;
        this.options = options;
    }

    public long getId() {
        return id;
    }

    public LatLng getLatLng() {
        return options.latLng;
    }

    public Float getIconSize() {
        return options.iconSize;
    }

    public JsonElement getData() {
        return options.data;
    }

    Feature toFeature() {
        Feature feature = Feature.fromGeometry(Point.fromLngLat(options.latLng.getLongitude(), options.latLng.getLatitude()));
        feature.addNumberProperty("id", id);
        if (options.iconImage != null) feature.addStringProperty("icon-image", options.iconImage);
        if (options.iconAnchor != null) feature.addStringProperty("icon-anchor", options.iconAnchor);
        if (options.iconSize != null) feature.addNumberProperty("icon-size", options.iconSize);
        return feature;
    }
}
