// Stand-in for the map SDK's native-backed MapView: an empty view owning one MapboxMap; a tap or long press on it reaches the map's click listeners.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapboxMap map = new MapboxMap(this);
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(new PointF(e.getX(), e.getY()), false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onTap(new PointF(e.getX(), e.getY()), true);
            }
        });
    }

    /** The map is ready at once. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps and long presses are recognised here, so dragging or pinching never moves the
        // camera, unlike the SDK's MapView, whose gestures pan, zoom, rotate and tilt.
        return gestures.onTouchEvent(event);
    }
}
