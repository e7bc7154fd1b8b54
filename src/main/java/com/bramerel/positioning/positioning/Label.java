/*
 * Mutable holder for one text label, with a version number defaulting to 1.
 */
package com.bramerel.positioning.positioning;

public class Label {
    public String label;

    public int version = 1;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
