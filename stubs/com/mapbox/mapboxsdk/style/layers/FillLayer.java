// Stand-in for the map SDK's native-backed FillLayer: properties kept as plain state (see Layer).
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class FillLayer extends Layer {
    public FillLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public FillLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public FillLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public FillLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<Float> getFillSortKey() { return get("fill-sort-key"); }
    public PropertyValue<Boolean> getFillAntialias() { return get("fill-antialias"); }
    /**
     * When unset, this gives a null value, where the SDK reports the spec default of 1.
     */
    public PropertyValue<Float> getFillOpacity() { return get("fill-opacity"); }
    public PropertyValue<String> getFillColor() { return get("fill-color"); }
    public PropertyValue<String> getFillOutlineColor() { return get("fill-outline-color"); }
    public PropertyValue<Float[]> getFillTranslate() { return get("fill-translate"); }
    public PropertyValue<String> getFillTranslateAnchor() { return get("fill-translate-anchor"); }
    public PropertyValue<String> getFillPattern() { return get("fill-pattern"); }

    public TransitionOptions getFillOpacityTransition() { return transition("fill-opacity"); }
    public void setFillOpacityTransition(TransitionOptions options) { setTransition("fill-opacity", options); }
    public TransitionOptions getFillColorTransition() { return transition("fill-color"); }
    public void setFillColorTransition(TransitionOptions options) { setTransition("fill-color", options); }
    public TransitionOptions getFillOutlineColorTransition() { return transition("fill-outline-color"); }
    public void setFillOutlineColorTransition(TransitionOptions options) { setTransition("fill-outline-color", options); }
    public TransitionOptions getFillTranslateTransition() { return transition("fill-translate"); }
    public void setFillTranslateTransition(TransitionOptions options) { setTransition("fill-translate", options); }
    public TransitionOptions getFillPatternTransition() { return transition("fill-pattern"); }
    public void setFillPatternTransition(TransitionOptions options) { setTransition("fill-pattern", options); }
}
