// Stand-in for the map SDK's native-backed GeoJsonSource: holds its features as plain state.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {
    private List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public void setGeoJson(FeatureCollection collection) {
        List<Feature> list = collection != null ? collection.features() : null;
        features = list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public void setGeoJson(Feature feature) {
        features = new ArrayList<>();
        features.add(feature);
    }

    /** The source's features that match the filter (all of them for a null filter). */
    public List<Feature> querySourceFeatures(Expression filter) {
        // Returns every stored feature, once and whole; the map SDK returns only the features in
        // loaded tiles, possibly clipped or repeated.
        List<Feature> result = new ArrayList<>();
        for (Feature feature : features) {
            if (FeatureFilter.matches(filter, feature)) result.add(feature);
        }
        return result;
    }
}
