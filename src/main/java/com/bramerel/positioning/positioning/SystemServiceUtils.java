/*
 * Returns the named system service from the application context, or null when the context is null
 * or the lookup throws anything.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;

public class SystemServiceUtils {
    public static Object getSystemServiceSafe(Context context, String serviceName) {
        Object service = null;
        if (context == null) {
            return null;
        }
        try {
            service = context.getApplicationContext().getSystemService(serviceName);
        } catch (Throwable throwable) {
        }
        return service;
    }
}
