/*
 * Builds one walking route as JSON, in the shape the route planning server returns, from a fixed
 * list of seven points. Each instruction is written with its sign, point interval, floor and the
 * indoor points at both ends of that interval. Only instructions that have a floor also carry
 * building b1 and venue v1. response() parses this JSON into the model that the route tests start
 * from.
 */
package com.bramerel.map.mapxusmap.overlay

import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto
import com.google.gson.Gson

/**
 * A route as the route planning server sends it: outdoors, a waypoint, a gate into building b1
 * (venue v1) floor f1 (ordinal 0), an elevator up to f2 (ordinal 1) and the end there.
 */
object RouteFixture {
    /** lon, lat */
    val pts = arrayOf(
        doubleArrayOf(114.1700, 22.2800), doubleArrayOf(114.1702, 22.2800), doubleArrayOf(114.1704, 22.2800),
        doubleArrayOf(114.1704, 22.2802), doubleArrayOf(114.1706, 22.2802), doubleArrayOf(114.1706, 22.2802),
        doubleArrayOf(114.1708, 22.2804)
    )

    /**
     * Writes a quoted JSON string, or a bare null when the value is absent.
     */
    private fun q(s: String?) = s?.let { "\"$it\"" } ?: "null"
    /**
     * A point gets building b1 only when a floor is given. The lat and lon values are taken from
     * the matching pts entry.
     */
    private fun ip(i: Int, floor: String?) =
        """{"floorId":${q(floor)},"buildingId":${q(floor?.let { "b1" })},"lat":${pts[i][1]},"lon":${pts[i][0]}}"""

    /**
     * The two indoor points are the start and end of the interval, so an instruction's indoor
     * points always match its interval.
     */
    private fun ins(sign: Int, a: Int, b: Int, floor: String? = null, ordinal: String? = null, type: String = "walk") =
        """{"sign":$sign,"interval":[$a,$b],"type":"$type","text":"step $sign","distance":20.0,"time":15000,"heading":90.0,
        "building_id":${q(floor?.let { "b1" })},"venue_id":${q(floor?.let { "v1" })},"floor_id":${q(floor)},
        "ordinal":${q(ordinal)},"street_name":"","indoorPoints":[${ip(a, floor)},${ip(b, floor)}]}"""

    /**
     * Points 4 and 5 are identical, so the elevator instruction (sign 100, interval [4, 5]) covers
     * no distance. The last instruction, [6, 6], is a single point.
     */
    val json = """{"info":{"copyrights":["stand-in"],"took":3},"paths":[{"distance":140.0,"time":105000,
        "bbox":[114.17,22.28,114.1708,22.2804],
        "points":{"type":"LineString","coordinates":[${pts.joinToString { "[${it[0]},${it[1]}]" }}]},
        "indoorPoints":[${ip(0, null)},${ip(6, "f2")}],
        "requestPoints":[{"lon":114.17,"lat":22.28},{"lon":114.1703,"lat":22.2801},{"lon":114.1708,"lat":22.2804,"floorId":"f2"}],
        "instructions":[${listOf(ins(0, 0, 1), ins(5, 1, 2), ins(200, 2, 3, "f1", "0"), ins(0, 3, 4, "f1", "0"),
        ins(100, 4, 5, "f1", "0", "elevator"), ins(0, 5, 6, "f2", "1"), ins(4, 6, 6, "f2", "1")).joinToString()}]}]}"""

    /**
     * Every call parses the JSON again, so a test that changes the returned path cannot affect any
     * other test.
     */
    fun response(): RouteResponseDto = Gson().fromJson(json, RouteResponseDto::class.java)
}
