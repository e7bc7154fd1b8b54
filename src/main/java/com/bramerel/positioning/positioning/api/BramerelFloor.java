/*
 * Immutable wrapper holding only a floor id, with no equality beyond identity.
 */
package com.bramerel.positioning.positioning.api;

/**
 * The floor of a located user, as the SDK hands it to the app.
 */
public class BramerelFloor {
    private final String id;

    public BramerelFloor(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
