// Part of the annotation plugin's stand-in: told of a tap on a symbol of a SymbolManager.
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolClickListener {
    /** True consumes the tap. */
    boolean onAnnotationClick(Symbol symbol);
}
