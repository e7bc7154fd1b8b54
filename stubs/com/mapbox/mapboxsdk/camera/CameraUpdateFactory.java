// Stand-in for the map SDK's CameraUpdateFactory (whose updates need the native map): fits bounds with the stand-in Projection.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;

public final class CameraUpdateFactory {
    private static final double MAX_ZOOM = 25.5;

    private CameraUpdateFactory() {
    }

    /** The largest zoom (up to 25.5) that shows the bounds inside the view less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        // The zoom is capped here at a fixed 25.5, while the SDK keeps it within the map's own
        // minimum and maximum zoom preferences.
        return map -> {
            Projection projection = map.getProjection();
            double[] nw = Projection.project(bounds.getNorthWest(), 0);
            double[] se = Projection.project(bounds.getSouthEast(), 0);
            double width = projection.getWidth() - paddingLeft - paddingRight;
            double height = projection.getHeight() - paddingTop - paddingBottom;
            double scale = Math.min(width / Math.abs(se[0] - nw[0]), height / Math.abs(se[1] - nw[1]));
            double zoom = Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2));
            double factor = Math.pow(2, zoom);
            // the bounds' centre goes to the centre of the padded area
            double x = (nw[0] + se[0]) / 2 * factor + (paddingRight - paddingLeft) / 2.0;
            double y = (nw[1] + se[1]) / 2 * factor + (paddingBottom - paddingTop) / 2.0;
            LatLng target = Projection.unproject(x, y, zoom);
            return new CameraPosition.Builder().target(target).zoom(zoom).bearing(0).tilt(0).build();
        };
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return map -> cameraPosition;
    }
}
