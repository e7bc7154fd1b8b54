/*
 * Process-wide holder for the application context; init must run before getContext.
 */
package com.bramerel.map.mapxusmap.api.map;

import android.content.Context;

/**
 * Holds the application context that the SDK reads its resources and services through.
 */
public final class BramerelMapContext {
    private static Context context;

    private BramerelMapContext() {
    }

    public static void init(Context context) {
        // Only the application context is kept, so the static field does not keep an Activity
        // alive.
        BramerelMapContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("BramerelMapContext.init(context) has not been called");
        }
        return context;
    }
}
