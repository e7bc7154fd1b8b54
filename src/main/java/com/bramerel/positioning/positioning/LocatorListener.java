/*
 * Callback for positioning results: a located fix with its venue, building and floor, a failure
 * carrying the server body, or a change of detection state.
 */
package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.model.dto.LatLon;
import com.bramerel.positioning.positioning.model.dto.PositioningResponseBody;

import java.util.Map;

/**
 * Receives the outcome of PositioningClient's requests.
 */
public interface LocatorListener {

    /**
     * values maps candidate positions to their weights, in the shape that
     * LatLon.convertToLatLonDistribution returns.
     */
    void onLocated(LocateMode mode, String venueId, String buildingId, Floor floor,
                   Map<LatLon, Double> values, long timestamp);

    /**
     * body carries the failure's code and message.
     */
    void onLocateFailed(PositioningResponseBody body, long timestamp);

    void onIODetectionStateChanged(long timestamp, IODetectionState state);
}
