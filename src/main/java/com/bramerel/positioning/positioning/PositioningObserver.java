/*
 * Callback base for positioning results: each of its hooks does nothing by default, so subclasses
 * override only the ones they need.
 */
package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.model.dto.LatLon;

import java.util.Map;

public abstract class PositioningObserver {

    public void onLocate(String venueId, String buildingId, Floor floor, Map<LatLon, Double> values, long timestamp){}
    public void onError(ErrorInfo error){}
    public void onIOChange(long time, boolean isOutdoor){}
}
