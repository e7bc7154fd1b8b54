// Stand-in for the map SDK's native-backed SymbolLayer: properties kept as plain state (see Layer).
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.types.Formatted;

public class SymbolLayer extends Layer {
    public SymbolLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public SymbolLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public SymbolLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getSymbolPlacement() { return get("symbol-placement"); }
    public PropertyValue<Float> getSymbolSpacing() { return get("symbol-spacing"); }
    public PropertyValue<Boolean> getSymbolAvoidEdges() { return get("symbol-avoid-edges"); }
    public PropertyValue<Float> getSymbolSortKey() { return get("symbol-sort-key"); }
    public PropertyValue<String> getSymbolZOrder() { return get("symbol-z-order"); }
    public PropertyValue<Boolean> getIconAllowOverlap() { return get("icon-allow-overlap"); }
    public PropertyValue<Boolean> getIconIgnorePlacement() { return get("icon-ignore-placement"); }
    public PropertyValue<Boolean> getIconOptional() { return get("icon-optional"); }
    public PropertyValue<String> getIconRotationAlignment() { return get("icon-rotation-alignment"); }
    public PropertyValue<Float> getIconSize() { return get("icon-size"); }
    public PropertyValue<String> getIconTextFit() { return get("icon-text-fit"); }
    public PropertyValue<Float[]> getIconTextFitPadding() { return get("icon-text-fit-padding"); }
    public PropertyValue<String> getIconImage() { return get("icon-image"); }
    public PropertyValue<Float> getIconRotate() { return get("icon-rotate"); }
    public PropertyValue<Float> getIconPadding() { return get("icon-padding"); }
    public PropertyValue<Boolean> getIconKeepUpright() { return get("icon-keep-upright"); }
    public PropertyValue<Float[]> getIconOffset() { return get("icon-offset"); }
    public PropertyValue<String> getIconAnchor() { return get("icon-anchor"); }
    public PropertyValue<String> getIconPitchAlignment() { return get("icon-pitch-alignment"); }
    public PropertyValue<String> getTextPitchAlignment() { return get("text-pitch-alignment"); }
    public PropertyValue<String> getTextRotationAlignment() { return get("text-rotation-alignment"); }
    public PropertyValue<Formatted> getTextField() { return get("text-field"); }
    public PropertyValue<String[]> getTextFont() { return get("text-font"); }
    public PropertyValue<Float> getTextSize() { return get("text-size"); }
    public PropertyValue<Float> getTextMaxWidth() { return get("text-max-width"); }
    public PropertyValue<Float> getTextLineHeight() { return get("text-line-height"); }
    public PropertyValue<Float> getTextLetterSpacing() { return get("text-letter-spacing"); }
    public PropertyValue<String> getTextJustify() { return get("text-justify"); }
    public PropertyValue<Float> getTextRadialOffset() { return get("text-radial-offset"); }
    public PropertyValue<String[]> getTextVariableAnchor() { return get("text-variable-anchor"); }
    public PropertyValue<String> getTextAnchor() { return get("text-anchor"); }
    public PropertyValue<Float> getTextMaxAngle() { return get("text-max-angle"); }
    public PropertyValue<String[]> getTextWritingMode() { return get("text-writing-mode"); }
    public PropertyValue<Float> getTextRotate() { return get("text-rotate"); }
    public PropertyValue<Float> getTextPadding() { return get("text-padding"); }
    public PropertyValue<Boolean> getTextKeepUpright() { return get("text-keep-upright"); }
    public PropertyValue<String> getTextTransform() { return get("text-transform"); }
    public PropertyValue<Float[]> getTextOffset() { return get("text-offset"); }
    public PropertyValue<Boolean> getTextAllowOverlap() { return get("text-allow-overlap"); }
    public PropertyValue<Boolean> getTextIgnorePlacement() { return get("text-ignore-placement"); }
    public PropertyValue<Boolean> getTextOptional() { return get("text-optional"); }
    public PropertyValue<Float> getIconOpacity() { return get("icon-opacity"); }
    /**
     * The SDK's SymbolLayer also has getIconColorAsInt, which gives the colour as an int; this
     * stub has only the string form.
     */
    public PropertyValue<String> getIconColor() { return get("icon-color"); }
    /**
     * The SDK also offers getIconHaloColorAsInt beside this getter; the stub gives the halo colour
     * only as a string.
     */
    public PropertyValue<String> getIconHaloColor() { return get("icon-halo-color"); }
    public PropertyValue<Float> getIconHaloWidth() { return get("icon-halo-width"); }
    public PropertyValue<Float> getIconHaloBlur() { return get("icon-halo-blur"); }
    public PropertyValue<Float[]> getIconTranslate() { return get("icon-translate"); }
    public PropertyValue<String> getIconTranslateAnchor() { return get("icon-translate-anchor"); }
    public PropertyValue<Float> getTextOpacity() { return get("text-opacity"); }
    /**
     * The SDK's SymbolLayer also has getTextColorAsInt, which this stub lacks, so the text colour
     * is read only as a string here.
     */
    public PropertyValue<String> getTextColor() { return get("text-color"); }
    /**
     * The SDK also has getTextHaloColorAsInt; the stub gives the text halo colour only in this
     * string form.
     */
    public PropertyValue<String> getTextHaloColor() { return get("text-halo-color"); }
    public PropertyValue<Float> getTextHaloWidth() { return get("text-halo-width"); }
    public PropertyValue<Float> getTextHaloBlur() { return get("text-halo-blur"); }
    public PropertyValue<Float[]> getTextTranslate() { return get("text-translate"); }
    public PropertyValue<String> getTextTranslateAnchor() { return get("text-translate-anchor"); }

    public TransitionOptions getIconOpacityTransition() { return transition("icon-opacity"); }
    public void setIconOpacityTransition(TransitionOptions options) { setTransition("icon-opacity", options); }
    public TransitionOptions getIconColorTransition() { return transition("icon-color"); }
    public void setIconColorTransition(TransitionOptions options) { setTransition("icon-color", options); }
    public TransitionOptions getIconHaloColorTransition() { return transition("icon-halo-color"); }
    public void setIconHaloColorTransition(TransitionOptions options) { setTransition("icon-halo-color", options); }
    public TransitionOptions getIconHaloWidthTransition() { return transition("icon-halo-width"); }
    public void setIconHaloWidthTransition(TransitionOptions options) { setTransition("icon-halo-width", options); }
    public TransitionOptions getIconHaloBlurTransition() { return transition("icon-halo-blur"); }
    public void setIconHaloBlurTransition(TransitionOptions options) { setTransition("icon-halo-blur", options); }
    public TransitionOptions getIconTranslateTransition() { return transition("icon-translate"); }
    public void setIconTranslateTransition(TransitionOptions options) { setTransition("icon-translate", options); }
    public TransitionOptions getTextOpacityTransition() { return transition("text-opacity"); }
    public void setTextOpacityTransition(TransitionOptions options) { setTransition("text-opacity", options); }
    public TransitionOptions getTextColorTransition() { return transition("text-color"); }
    public void setTextColorTransition(TransitionOptions options) { setTransition("text-color", options); }
    public TransitionOptions getTextHaloColorTransition() { return transition("text-halo-color"); }
    public void setTextHaloColorTransition(TransitionOptions options) { setTransition("text-halo-color", options); }
    public TransitionOptions getTextHaloWidthTransition() { return transition("text-halo-width"); }
    public void setTextHaloWidthTransition(TransitionOptions options) { setTransition("text-halo-width", options); }
    public TransitionOptions getTextHaloBlurTransition() { return transition("text-halo-blur"); }
    public void setTextHaloBlurTransition(TransitionOptions options) { setTransition("text-halo-blur", options); }
    public TransitionOptions getTextTranslateTransition() { return transition("text-translate"); }
    public void setTextTranslateTransition(TransitionOptions options) { setTransition("text-translate", options); }
}
