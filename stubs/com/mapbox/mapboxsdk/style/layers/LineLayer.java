// Stand-in for the map SDK's native-backed LineLayer: properties kept as plain state (see Layer).
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class LineLayer extends Layer {
    public LineLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public LineLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public LineLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public LineLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getLineCap() { return get("line-cap"); }
    public PropertyValue<String> getLineJoin() { return get("line-join"); }
    public PropertyValue<Float> getLineMiterLimit() { return get("line-miter-limit"); }
    public PropertyValue<Float> getLineRoundLimit() { return get("line-round-limit"); }
    public PropertyValue<Float> getLineSortKey() { return get("line-sort-key"); }
    public PropertyValue<Float> getLineOpacity() { return get("line-opacity"); }
    /**
     * The SDK's LineLayer also has getLineColorAsInt, which gives the colour as an int; this stub
     * offers only this string form.
     */
    public PropertyValue<String> getLineColor() { return get("line-color"); }
    public PropertyValue<Float[]> getLineTranslate() { return get("line-translate"); }
    public PropertyValue<String> getLineTranslateAnchor() { return get("line-translate-anchor"); }
    public PropertyValue<Float> getLineWidth() { return get("line-width"); }
    public PropertyValue<Float> getLineGapWidth() { return get("line-gap-width"); }
    public PropertyValue<Float> getLineOffset() { return get("line-offset"); }
    public PropertyValue<Float> getLineBlur() { return get("line-blur"); }
    public PropertyValue<Float[]> getLineDasharray() { return get("line-dasharray"); }
    public PropertyValue<String> getLinePattern() { return get("line-pattern"); }
    /**
     * As with the colour, the SDK adds getLineGradientAsInt, which this stub lacks.
     */
    public PropertyValue<String> getLineGradient() { return get("line-gradient"); }

    public TransitionOptions getLineOpacityTransition() { return transition("line-opacity"); }
    public void setLineOpacityTransition(TransitionOptions options) { setTransition("line-opacity", options); }
    public TransitionOptions getLineColorTransition() { return transition("line-color"); }
    public void setLineColorTransition(TransitionOptions options) { setTransition("line-color", options); }
    public TransitionOptions getLineTranslateTransition() { return transition("line-translate"); }
    public void setLineTranslateTransition(TransitionOptions options) { setTransition("line-translate", options); }
    public TransitionOptions getLineWidthTransition() { return transition("line-width"); }
    public void setLineWidthTransition(TransitionOptions options) { setTransition("line-width", options); }
    public TransitionOptions getLineGapWidthTransition() { return transition("line-gap-width"); }
    public void setLineGapWidthTransition(TransitionOptions options) { setTransition("line-gap-width", options); }
    public TransitionOptions getLineOffsetTransition() { return transition("line-offset"); }
    public void setLineOffsetTransition(TransitionOptions options) { setTransition("line-offset", options); }
    public TransitionOptions getLineBlurTransition() { return transition("line-blur"); }
    public void setLineBlurTransition(TransitionOptions options) { setTransition("line-blur", options); }
    public TransitionOptions getLineDasharrayTransition() { return transition("line-dasharray"); }
    public void setLineDasharrayTransition(TransitionOptions options) { setTransition("line-dasharray", options); }
    public TransitionOptions getLinePatternTransition() { return transition("line-pattern"); }
    public void setLinePatternTransition(TransitionOptions options) { setTransition("line-pattern", options); }
}
