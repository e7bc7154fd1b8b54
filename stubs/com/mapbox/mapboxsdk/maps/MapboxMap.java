// Stand-in for the map SDK's native-backed MapboxMap: style, camera and listeners as plain state; no drawing.
// queryRenderedFeatures answers from the features of the style's GeoJSON sources and from the features a
// caller declares drawn in a layer (setDrawnFeatures: the renderer's part, for tiles no server here sends).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.sources.FeatureFilter;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {
    /** How far (px) from a point or line a tap still hits it. */
    private static final float TOUCH_TOLERANCE = 12f;
    private final Projection projection;
    private Style style;
    private CameraPosition cameraPosition = CameraPosition.DEFAULT;
    private final List<Style.OnStyleLoaded> styleWaiters = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
    private final Map<String, List<Feature>> drawnFeatures = new LinkedHashMap<>();

    MapboxMap(MapView mapView) {
        projection = new Projection(this, mapView);
    }

    public Style getStyle() {
        return style;
    }

    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        if (style != null && style.isFullyLoaded()) onStyleLoaded.onStyleLoaded(style);
        else styleWaiters.add(onStyleLoaded);
    }

    /** Loads an empty style under the uri; no style server is fetched. */
    public void setStyle(String uri, Style.OnStyleLoaded onStyleLoaded) {
        // The waiters and the callback all run before setStyle returns, whereas the SDK loads the
        // style asynchronously and calls them later.
        style = new Style(uri);
        style.setFullyLoaded();
        List<Style.OnStyleLoaded> waiters = new ArrayList<>(styleWaiters);
        styleWaiters.clear();
        for (Style.OnStyleLoaded waiter : waiters) waiter.onStyleLoaded(style);
        if (onStyleLoaded != null) onStyleLoaded.onStyleLoaded(style);
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        // onCameraIdle fires synchronously inside every move here, while the SDK reports idle
        // asynchronously once the camera has settled.
        cameraPosition = update.getCameraPosition(this);
        for (OnCameraIdleListener listener : new ArrayList<>(idleListeners)) listener.onCameraIdle();
    }

    public void animateCamera(CameraUpdate update) {
        // This jumps at once with no animation, unlike the SDK, which animates over a default
        // duration.
        moveCamera(update);
    }

    /** Moves at once and then finishes the callback. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.remove(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        clickListeners.remove(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public void removeOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.remove(listener);
    }

    /** A tap on the view: the listeners in turn until one consumes it. */
    void onTap(PointF point, boolean longPress) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (Object listener : new ArrayList<Object>(longPress ? longClickListeners : clickListeners)) {
            boolean consumed = longPress ? ((OnMapLongClickListener) listener).onMapLongClick(latLng)
                    : ((OnMapClickListener) listener).onMapClick(latLng);
            if (consumed) return;
        }
    }

    /** Declares what the renderer has drawn in a layer (replacing what was declared before). */
    public void setDrawnFeatures(String layerId, List<Feature> features) {
        drawnFeatures.put(layerId, new ArrayList<>(features));
    }

    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        return queryRenderedFeatures(point, null, layerIds);
    }

    public List<Feature> queryRenderedFeatures(PointF point, Expression filter, String... layerIds) {
        // A point query here widens the tap by 12 px on each side and tests only feature geometry,
        // unlike the SDK, which tests what is drawn at the pixel, including icon areas and line
        // widths.
        RectF box = new RectF(point.x - TOUCH_TOLERANCE, point.y - TOUCH_TOLERANCE, point.x + TOUCH_TOLERANCE, point.y + TOUCH_TOLERANCE);
        return query(box, false, filter, layerIds);
    }

    public List<Feature> queryRenderedFeatures(RectF rect, String... layerIds) {
        return queryRenderedFeatures(rect, null, layerIds);
    }

    public List<Feature> queryRenderedFeatures(RectF rect, Expression filter, String... layerIds) {
        return query(rect, true, filter, layerIds);
    }

    /** Hits in the given layers (all when none are named), the top layer first. */
    private List<Feature> query(RectF box, boolean isRect, Expression filter, String... layerIds) {
        List<String> ids = new ArrayList<>();
        if (style != null) for (Layer layer : style.getLayers()) ids.add(layer.getId());
        for (String id : drawnFeatures.keySet()) if (!ids.contains(id)) ids.add(id);
        if (layerIds != null && layerIds.length > 0) ids.retainAll(Arrays.asList(layerIds));
        Collections.reverse(ids);
        List<Feature> hits = new ArrayList<>();
        for (String id : ids) {
            Layer layer = style != null ? style.getLayer(id) : null;
            List<Feature> candidates = new ArrayList<>();
            if (layer != null) {
                if (Property.NONE.equals(layer.getVisibility().getValue())
                        || cameraPosition.zoom < layer.getMinZoom() || cameraPosition.zoom >= layer.getMaxZoom()) continue;
                Source source = style.getSource(layer.getSourceId());
                if (source instanceof GeoJsonSource) candidates.addAll(((GeoJsonSource) source).querySourceFeatures(layer.getFilter()));
            }
            List<Feature> drawn = drawnFeatures.get(id);
            if (drawn != null) candidates.addAll(drawn);
            for (Feature feature : candidates) {
                if (FeatureFilter.matches(filter, feature) && hits(feature.geometry(), box, isRect)) hits.add(feature);
            }
        }
        return hits;
    }

    private boolean hits(Geometry geometry, RectF box, boolean isRect) {
        if (geometry instanceof Point) return box.contains(screen((Point) geometry).x, screen((Point) geometry).y);
        if (geometry instanceof MultiPoint) return anyLine(Collections.singletonList(((MultiPoint) geometry).coordinates()), box, true);
        if (geometry instanceof LineString) return anyLine(Collections.singletonList(((LineString) geometry).coordinates()), box, false);
        if (geometry instanceof MultiLineString) return anyLine(((MultiLineString) geometry).coordinates(), box, false);
        if (geometry instanceof Polygon) return polygonHit(((Polygon) geometry).coordinates(), box, isRect);
        if (geometry instanceof MultiPolygon) {
            for (List<List<Point>> polygon : ((MultiPolygon) geometry).coordinates()) if (polygonHit(polygon, box, isRect)) return true;
        }
        return false;
    }

    private boolean anyLine(List<List<Point>> lines, RectF box, boolean pointsOnly) {
        for (List<Point> line : lines) {
            for (int i = 0; i < line.size(); i++) {
                PointF a = screen(line.get(i));
                if (box.contains(a.x, a.y)) return true;
                if (!pointsOnly && i > 0 && crossesBox(screen(line.get(i - 1)), a, box)) return true;
            }
        }
        return false;
    }

    /** A tap hits a polygon inside it (even-odd over all rings); a rectangle also by touching its edges. */
    private boolean polygonHit(List<List<Point>> rings, RectF box, boolean isRect) {
        if (isRect && anyLine(rings, box, false)) return true;
        boolean inside = false;
        float x = box.centerX(), y = box.centerY();
        for (List<Point> ring : rings) {
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                PointF a = screen(ring.get(i)), b = screen(ring.get(j));
                if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) inside = !inside;
            }
        }
        return inside;
    }

    private static boolean crossesBox(PointF a, PointF b, RectF r) {
        PointF[] c = {new PointF(r.left, r.top), new PointF(r.right, r.top), new PointF(r.right, r.bottom), new PointF(r.left, r.bottom)};
        for (int i = 0; i < 4; i++) if (crosses(a, b, c[i], c[(i + 1) % 4])) return true;
        return false;
    }

    private static boolean crosses(PointF p1, PointF p2, PointF p3, PointF p4) {
        float d1 = side(p3, p4, p1), d2 = side(p3, p4, p2), d3 = side(p1, p2, p3), d4 = side(p1, p2, p4);
        return ((d1 > 0) != (d2 > 0)) && ((d3 > 0) != (d4 > 0));
    }

    private static float side(PointF a, PointF b, PointF p) {
        return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
    }

    private PointF screen(Point point) {
        return projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
