/*
 * Callback invoked with an indoor building and the floor information selected within it.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo;

public interface FloorSelectedListener {
    void onFloorSelected(IndoorBuilding building,
                         FloorInfo floor);
}
