/*
 * Lombok generates accessors, equals, a builder and both constructors for the response and its
 * nested floor; the no-argument constructor lets Gson fill it.
 */
package com.bramerel.positioning.positioning.model.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The positioning service's answer: code 104200200 with the venue, building, floor and weighted
 * candidate positions; any other code with a message.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PositioningResponseBody {
    /**
     * Boxed, so a response without a code leaves it null rather than 0.
     */
    private Integer code;
    private String message;
    private String venueId;
    private String buildingId;
    private FloorDto floor;
    private List<LatLon> latLons;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FloorDto {
        private String id;
        private String code;
        private int ordinal;
        private String buildingId;
    }
}
