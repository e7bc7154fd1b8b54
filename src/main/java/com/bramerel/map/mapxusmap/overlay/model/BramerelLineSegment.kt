/*
 * Stores one straight piece of a route between two LatLng points, tagged with the index of the
 * instruction it belongs to. The methods project a point onto the segment and measure how close
 * the point comes. Latitude and longitude are treated as plane coordinates:
 * projectionFactorOfThePoint gives the parameter r along start→end. The other methods use r
 * strictly between 0 and 1 to decide whether the perpendicular foot lies inside the segment.
 * Distances come from LatLng.distanceTo.
 */
package com.bramerel.map.mapxusmap.overlay.model

import com.bramerel.map.mapxusmap.api.map.model.LatLng

class BramerelLineSegment(val latLngStart: LatLng, val latLngEnd: LatLng, val instructionIndex : Int) {

    /**
     * An endpoint is returned unchanged; otherwise r is not clamped, so a point past either end
     * projects onto the extended line.
     */
    fun projectionOfThePoint(latLng: LatLng): LatLng {
        var projectionPoint = latLng
        if (latLng != latLngStart && latLng != latLngEnd) {
            val r = projectionFactorOfThePoint(latLng)
            val x = latLngStart.latitude + r * (latLngEnd.latitude - latLngStart.latitude)
            val y = latLngStart.longitude + r * (latLngEnd.longitude - latLngStart.longitude)
            projectionPoint = LatLng(x, y)
        }
        return projectionPoint
    }

    fun distanceToThePointIncludeStartEnd(point: LatLng): Double {
        val r = projectionFactorOfThePoint(point)
        val disStart = latLngStart.distanceTo(point)
        val disEnd = latLngEnd.distanceTo(point)
        var closestDistance: Double
        // The perpendicular foot counts only inside the segment; otherwise the nearer endpoint
        // gives the distance.
        if (r > 0 && r < 1) {
            val disPoint = projectionOfThePoint(point).distanceTo(point)
            closestDistance = Math.min(disStart, Math.min(disEnd, disPoint))
        } else {
            closestDistance = Math.min(disStart, disEnd)
        }
        return closestDistance
    }

    /**
     * The end point is never considered: when r is 1 or more, or 0 or less, the result is the
     * distance to the start.
     */
    fun distanceToThePointIncludeStart(point: LatLng): Double {
        val r = projectionFactorOfThePoint(point)
        val disStart = latLngStart.distanceTo(point)
        var closestDistance = disStart
        if (r > 0 && r < 1) {
            val disPoint = projectionOfThePoint(point).distanceTo(point)
            closestDistance = Math.min(disStart, disPoint)
        }
        return closestDistance
    }

    fun projectionOfThePointTheStartTheEnd(point: LatLng): LatLng {
        val r = projectionFactorOfThePoint(point)
        val disStart = latLngStart.distanceTo(point)
        val disEnd = latLngEnd.distanceTo(point)
        // Returns whichever of the foot, end or start is nearest. On a tie, the foot is kept, and
        // between the two endpoints the end wins.
        if (r > 0 && r < 1) {
            var projectionPoint = projectionOfThePoint(point)
            val disPoint = projectionPoint.distanceTo(point)
            val closestPoint = Math.min(disStart, Math.min(disEnd, disPoint))
            if (closestPoint != disPoint) {
                if (closestPoint == disEnd) {
                    projectionPoint = latLngEnd
                } else if (closestPoint == disStart) {
                    projectionPoint = latLngStart
                }
            }
            return projectionPoint
        } else {
            val closestPoint = Math.min(disStart, disEnd)
            if (closestPoint == disEnd) {
                return latLngEnd
            } else if (closestPoint == disStart) {
                return latLngStart
            }
            return latLngEnd
        }
    }

    /**
     * Example: start (0,0), end (0,2) and point (1,1) give vector (0,2), squared length 4, dot 2,
     * so r=0.5. A zero-length segment always gives 0.
     */
    fun projectionFactorOfThePoint(point: LatLng): Double {
        var r: Double
        if (point == latLngStart) {
            r = 0.0
        } else if (point == latLngEnd) {
            r = 1.0
        } else {
            val vectorStartToEndX = latLngEnd.latitude - latLngStart.latitude
            val vectorStartToEndY = latLngEnd.longitude - latLngStart.longitude
            val magnitudeAB = vectorStartToEndX * vectorStartToEndX + vectorStartToEndY * vectorStartToEndY
            if (magnitudeAB <= 0) {
                r = 0.0
            } else {
                val vectorStartEndToPointX = (point.latitude - latLngStart.latitude) * vectorStartToEndX
                val vectorStartEndToPointY = (point.longitude - latLngStart.longitude) * vectorStartToEndY
                val dotProduct = vectorStartEndToPointX + vectorStartEndToPointY
                r = dotProduct / magnitudeAB
            }
        }
        return r
    }

}
