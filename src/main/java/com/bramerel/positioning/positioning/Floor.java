/*
 * A plain value type for a floor; Lombok's @Data generates accessors, equals and hashCode from the
 * four fields, and the hand-written getBuildingId takes the place of the generated getter.
 */
package com.bramerel.positioning.positioning;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A floor of a building as the positioning service reports it. Two floors are equal when all their
 * fields are.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Floor {
    private String id;
    private String code;
    private int ordinal;
    private String buildingId;

    /**
     * Never null: a floor without a building gives the empty id.
     */
    public String getBuildingId() {
        return buildingId == null ? "" : buildingId;
    }
}
