// Stand-in for the annotation plugin's SymbolManager: its symbols are the features of a GeoJSON source drawn by a symbol layer of the style.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SymbolManager {
    private static final AtomicInteger MANAGERS = new AtomicInteger();
    private final Style style;
    private final MapboxMap mapboxMap;
    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private final MapboxMap.OnMapClickListener mapClickListener = this::onMapClick;
    private final SymbolLayer layer;
    private final GeoJsonSource source;
    private final Map<Long, Symbol> symbols = new LinkedHashMap<>();
    private long nextId;

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.style = style;
        this.mapboxMap = mapboxMap;
        int n = MANAGERS.getAndIncrement();
        source = new GeoJsonSource("mapbox-android-symbol-source-" + n);
        layer = new SymbolLayer("mapbox-android-symbol-layer-" + n, source.getId()).withProperties(
                PropertyFactory.iconImage(Expression.get("icon-image")),
                PropertyFactory.iconAnchor(Expression.get("icon-anchor")),
                PropertyFactory.iconSize(Expression.get("icon-size")));
        style.addSource(source);
        style.addLayer(layer);
        mapboxMap.addOnMapClickListener(mapClickListener);
    }

    public void addClickListener(OnSymbolClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(OnSymbolClickListener listener) {
        clickListeners.remove(listener);
    }

    /** A tap on one of the symbols goes to the click listeners; it is consumed when one of them says so. */
    private boolean onMapClick(LatLng point) {
        // Because the query here tests only the symbol's point within 12 px, a tap on a large icon
        // far from its anchor misses, while in the SDK the drawn icon area counts.
        List<Feature> hits = mapboxMap.queryRenderedFeatures(mapboxMap.getProjection().toScreenLocation(point), layer.getId());
        Symbol symbol = hits.isEmpty() ? null : symbols.get(hits.get(0).getNumberProperty("id").longValue());
        if (symbol == null) return false;
        for (OnSymbolClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onAnnotationClick(symbol)) return true;
        }
        return false;
    }

    public String getLayerId() {
        return layer.getId();
    }

    public Boolean getIconAllowOverlap() {
        return layer.getIconAllowOverlap().getValue();
    }

    public void setIconAllowOverlap(Boolean value) {
        layer.setProperties(PropertyFactory.iconAllowOverlap(value));
    }

    public Boolean getIconIgnorePlacement() {
        return layer.getIconIgnorePlacement().getValue();
    }

    public void setIconIgnorePlacement(Boolean value) {
        layer.setProperties(PropertyFactory.iconIgnorePlacement(value));
    }

    public Symbol create(SymbolOptions options) {
        Symbol symbol = new Symbol(nextId++, options);
        symbols.put(symbol.getId(), symbol);
        update();
        return symbol;
    }

    public void delete(Symbol symbol) {
        symbols.remove(symbol.getId());
        update();
    }

    public void deleteAll() {
        symbols.clear();
        update();
    }

    /** Takes the layer and source out of the style. */
    public void onDestroy() {
        symbols.clear();
        mapboxMap.removeOnMapClickListener(mapClickListener);
        style.removeLayer(layer);
        style.removeSource(source.getId());
    }

    private void update() {
        List<Feature> features = new ArrayList<>();
        for (Symbol symbol : symbols.values()) features.add(symbol.toFeature());
        source.setGeoJson(FeatureCollection.fromFeatures(features));
    }
}
