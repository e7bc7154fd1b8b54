/*
 * Static, non-instantiable helper for calling methods by name through reflection.
 */
package com.bramerel.positioning.positioning;

public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Calls the public no-argument method of that name and returns its int result.
     */
    public static int invokeIntMethod(Object target, String methodName) throws Exception {
        // A non-Number result throws ClassCastException, and a void method gives null and so
        // NullPointerException. A long or double result is truncated by intValue.
        return ((Number) target.getClass().getMethod(methodName).invoke(target)).intValue();
    }
}
