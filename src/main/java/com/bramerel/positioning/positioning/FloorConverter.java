/*
 * Static mapping from the response's FloorDto to Floor, copying id, code, ordinal and building id
 * in constructor order; a null DTO gives a null Floor.
 */
package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.model.dto.PositioningResponseBody;

/**
 * Turns the floor of a positioning response into the SDK's Floor.
 */
public final class FloorConverter {

    private FloorConverter() {
    }

    public static Floor toFloor(PositioningResponseBody.FloorDto dto) {
        if (dto == null) {
            return null;
        }
        return new Floor(dto.getId(), dto.getCode(), dto.getOrdinal(), dto.getBuildingId());
    }
}
