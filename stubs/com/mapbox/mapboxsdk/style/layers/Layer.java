// Stand-in for the map SDK's native-backed Layer: keeps id, source, filter, zoom range and properties as plain state.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final String sourceId;
    private String sourceLayer = "";
    private Expression filter;
    private float minZoom = 0f;
    private float maxZoom = 24f;
    private final Map<String, PropertyValue<?>> properties = new HashMap<>();
    private final Map<String, TransitionOptions> transitions = new HashMap<>();

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceLayer() {
        return sourceLayer;
    }

    public void setSourceLayer(String sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    public Expression getFilter() {
        return filter;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    /** The property set under this style-spec name, or a null value when it is not set. */
    @SuppressWarnings("unchecked")
    protected <T> PropertyValue<T> get(String name) {
        PropertyValue<?> value = properties.get(name);
        // An unset property gives a null value here, whereas the SDK reports the style-spec
        // default.
        return value != null ? (PropertyValue<T>) value : new PropertyValue<>(name, null);
    }

    protected TransitionOptions transition(String name) {
        TransitionOptions options = transitions.get(name);
        return options != null ? options : new TransitionOptions(0, 0);
    }

    protected void setTransition(String name, TransitionOptions options) {
        transitions.put(name, options);
    }

    public PropertyValue<String> getVisibility() {
        // When unset, this gives a null value here, where the SDK reports "visible", and
        // MapboxMap's query treats null as visible.
        return get("visibility");
    }

    public float getMinZoom() {
        return minZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMinZoom(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoom(float zoom) {
        maxZoom = zoom;
    }
}
