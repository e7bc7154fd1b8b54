/*
 * Callback for an indoor view reporting floor changes by ordinal and building changes.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

public interface IndoorBuildingListener {
    void onFloorChanged(int ordinal);
    void onBuildingChanged(IndoorBuilding building);
}
