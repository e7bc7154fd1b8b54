// Part of the map renderer stand-in: evaluates the filter expressions the project uses against a feature.
package com.mapbox.mapboxsdk.style.sources;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.Objects;

public final class FeatureFilter {
    private FeatureFilter() {
    }

    /**
     * True when the feature passes the filter. Operators handled: get, has, !has, !, ==, !=, all,
     * any, literal; an expression with any other operator does not filter.
     */
    public static boolean matches(Expression filter, Feature feature) {
        return filter == null || !Boolean.FALSE.equals(eval(filter.toArray(), feature));
    }

    private static Object eval(Object node, Feature feature) {
        if (!(node instanceof Object[])) return node;
        Object[] a = (Object[]) node;
        switch (String.valueOf(a[0])) {
            case "literal": return a[1];
            // An object or array property reads here as null, as if it were missing, while in
            // Mapbox expressions get yields such a value as it is.
            case "get": return value(feature.getProperty(String.valueOf(eval(a[1], feature))));
            case "has": return feature.hasProperty(String.valueOf(eval(a[1], feature)));
            case "!has": return !feature.hasProperty(String.valueOf(eval(a[1], feature)));
            case "!": return !Boolean.TRUE.equals(eval(a[1], feature));
            case "==": return same(eval(a[1], feature), eval(a[2], feature));
            case "!=": return !same(eval(a[1], feature), eval(a[2], feature));
            case "all":
                for (int i = 1; i < a.length; i++) if (!Boolean.TRUE.equals(eval(a[i], feature))) return false;
                return true;
            case "any":
                for (int i = 1; i < a.length; i++) if (Boolean.TRUE.equals(eval(a[i], feature))) return true;
                return false;
            default: return null;
        }
    }

    private static Object value(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) return null;
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isNumber()) return primitive.getAsDouble();
        return primitive.getAsString();
    }

    private static boolean same(Object x, Object y) {
        if (x instanceof Number && y instanceof Number) return ((Number) x).doubleValue() == ((Number) y).doubleValue();
        return Objects.equals(x, y);
    }
}
