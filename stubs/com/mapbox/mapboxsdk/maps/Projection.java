// Stand-in for the map SDK's native-backed Projection: web-mercator (512 px tiles) around the camera target, no bearing or tilt.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private static final double MAX_LATITUDE = 85.051128779806604;
    private final MapboxMap map;
    private final MapView mapView;

    Projection(MapboxMap map, MapView mapView) {
        this.map = map;
        this.mapView = mapView;
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double[] point = project(location, camera.zoom);
        double[] center = project(camera.target, camera.zoom);
        return new PointF((float) (point[0] - center[0] + getWidth() / 2.0), (float) (point[1] - center[1] + getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double[] center = project(camera.target, camera.zoom);
        return unproject(center[0] + point.x - getWidth() / 2.0, center[1] + point.y - getHeight() / 2.0, camera.zoom);
    }

    /** The view's size, or the screen's while the view is not laid out. */
    public int getWidth() {
        return mapView.getWidth() > 0 ? mapView.getWidth() : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return mapView.getHeight() > 0 ? mapView.getHeight() : mapView.getResources().getDisplayMetrics().heightPixels;
    }

    /** World pixel coordinates of a position at a zoom. */
    public static double[] project(LatLng location, double zoom) {
        double size = 512 * Math.pow(2, zoom);
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, location.getLatitude())));
        double x = (location.getLongitude() + 180) / 360 * size;
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
        return new double[] {x, y};
    }

    public static LatLng unproject(double x, double y, double zoom) {
        double size = 512 * Math.pow(2, zoom);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, x / size * 360 - 180);
    }
}
