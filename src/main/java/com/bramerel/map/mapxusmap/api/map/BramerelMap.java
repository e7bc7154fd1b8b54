package com.bramerel.map.mapxusmap.api.map;

import androidx.core.graphics.Insets;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.Venue;
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo;

import java.util.Map;

/**
 * The indoor map: its buildings, the selected building and floor, and the listeners told of
 * building and floor changes.
 */
public interface BramerelMap {

    Map<String, IndoorBuilding> getBuildings();

    String getSelectedBuildingId();

    FloorInfo getSelectedFloor();

    void selectFloorById(String floorId, int switchingMode, Insets cameraPadding);

    void addOnBuildingChangeListener(OnBuildingChangeListener listener);

    void removeOnBuildingChangeListener(OnBuildingChangeListener listener);

    void addOnFloorChangedListener(OnFloorChangedListener listener);

    void removeOnFloorChangedListener(OnFloorChangedListener listener);

    interface OnBuildingChangeListener {
        void onBuildingChange(IndoorBuilding indoorBuilding);
    }

    interface OnFloorChangedListener {
        void onFloorChange(Venue venue, IndoorBuilding indoorBuilding, FloorInfo floorInfo);
    }
}
