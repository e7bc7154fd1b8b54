/*
 * Candidate position whose weight travels with it but plays no part in equality or hashing.
 * convertToLatLonDistribution turns a list into an ordered map of normalised shares.
 */
package com.bramerel.positioning.positioning.model.dto;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A candidate position in degrees, with the weight the server gives it. Two LatLons are equal when
 * their coordinates are.
 */
public class LatLon {
    private final double lat;
    private final double lon;
    /**
     * Ignored by equals and hashCode; only the distribution reads it.
     */
    private final double weight;

    public LatLon(double lat, double lon, double weight) {
        this.lat = lat;
        this.lon = lon;
        this.weight = weight;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Candidates by position with their weights scaled to sum to 1; equal weights when the given
     * ones do not add up to a positive sum.
     */
    public static Map<LatLon, Double> convertToLatLonDistribution(List<LatLon> latLons) {
        Map<LatLon, Double> distribution = new LinkedHashMap<>();
        // Null or empty input gives an empty, mutable map, never null.
        if (latLons == null || latLons.isEmpty()) {
            return distribution;
        }
        double sum = 0;
        for (LatLon latLon : latLons) {
            sum += latLon.weight;
        }
        for (LatLon latLon : latLons) {
            // E.g. weights 2, 1 and 1 sum to 4 and become 0.5, 0.25 and 0.25; weights 0 and 0 give
            // 0.5 each.
            double weight = sum > 0 ? latLon.weight / sum : 1.0 / latLons.size();
            // Duplicate coordinates add their shares, so the values still total 1. The key kept is
            // the first instance, including its own weight field.
            distribution.merge(latLon, weight, Double::sum);
        }
        return distribution;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLon)) return false;
        LatLon other = (LatLon) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches how
        // Objects.hash hashes doubles.
        return Double.compare(lat, other.lat) == 0 && Double.compare(lon, other.lon) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(lat, lon);
    }

    @Override
    public String toString() {
        return "LatLon(lat=" + lat + ", lon=" + lon + ", weight=" + weight + ")";
    }
}
