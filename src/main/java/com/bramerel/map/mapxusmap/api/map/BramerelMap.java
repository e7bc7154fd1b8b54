/*
 * The base contract of the map, plus the callback interfaces used across the SDK. A consumer such
 * as PointAnnotationManager implements both change listeners and relies on the floor callback
 * alone to redraw. Click, POI, annotation and follow-mode callbacks are declared here and
 * registered through IBramerelMap.
 */
package com.bramerel.map.mapxusmap.api.map;

import androidx.core.graphics.Insets;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.Poi;
import com.bramerel.map.mapxusmap.api.map.model.Venue;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation;
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo;

import java.util.List;
import java.util.Map;

/**
 * The indoor map: its buildings, the selected building and floor, and the listeners told of
 * building and floor changes.
 */
public interface BramerelMap {

    Map<String, IndoorBuilding> getBuildings();

    String getSelectedBuildingId();

    FloorInfo getSelectedFloor();

    /**
     * switchingMode and cameraPadding mean what IBramerelMap describes for its select calls.
     */
    void selectFloorById(String floorId, int switchingMode, Insets cameraPadding);

    void addOnBuildingChangeListener(OnBuildingChangeListener listener);

    void removeOnBuildingChangeListener(OnBuildingChangeListener listener);

    void addOnFloorChangedListener(OnFloorChangedListener listener);

    void removeOnFloorChangedListener(OnFloorChangedListener listener);

    interface OnBuildingChangeListener {
        void onBuildingChange(IndoorBuilding indoorBuilding);
    }

    interface OnFloorChangedListener {
        /**
         * Arguments may be null: PointAnnotationManager reads a null floor as no floor selected.
         */
        void onFloorChange(Venue venue, IndoorBuilding indoorBuilding, FloorInfo floorInfo);
    }

    /**
     * A tap on the map: where, and the floor, building and venue there (each null when none).
     */
    interface OnMapClickedListener {
        void onMapClick(LatLng latLng, FloorInfo floorInfo, IndoorBuilding indoorBuilding, Venue venue);
    }

    interface OnMapLongClickedListener {
        void onMapLongClick(LatLng latLng, FloorInfo floorInfo, IndoorBuilding indoorBuilding, Venue venue);
    }

    /**
     * A tap on a place of the selected building's floor.
     */
    interface OnIndoorPoiClickListener {
        void onIndoorPoiClick(Poi poi);
    }

    /**
     * The buildings around the map's centre, told when indoor display ends.
     */
    interface OnCentralBuildingCollectionChangeListener {
        void onCentralBuildingCollectionChange(List<IndoorBuilding> indoorBuildings);
    }

    interface OnBramerelPointAnnotationClickListener {
        void onBramerelPointAnnotationClick(BramerelPointAnnotation bramerelPointAnnotation);
    }

    interface OnFollowUserModeChangedListener {
        /**
         * Receives the mode values described on IBramerelMap.getFollowUserMode.
         */
        void onFollowUserModeChanged(int followUserMode);
    }
}
