/*
 * Callback reporting indoor mode activation and deactivation, zoom changes and newly loaded
 * buildings.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

import java.util.List;

public interface IndoorStateListener {
    void onIndoorActivated();
    void onIndoorDeactivated();
    void onZoomChanged(double zoom);
    void onBuildingsLoaded(List<IndoorBuilding> indoorBuildingList);
}
