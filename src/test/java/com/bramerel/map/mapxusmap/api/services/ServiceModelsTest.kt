/*
 * Checks that the service model classes survive both steps of their life: Gson parsing of server
 * JSON and a Parcel round trip. The models checked are the route planning result, the building
 * info, IndoorBuilding and the POI orientation result. It also pins down equality: buildings
 * compare by building and venue id only, and addresses by house number and street. For that reason
 * a full round trip is checked with toString rather than equals.
 */
package com.bramerel.map.mapxusmap.api.services

import android.os.Parcel
import android.os.Parcelable
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.Address
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult
import com.bramerel.map.mapxusmap.overlay.RouteFixture
import com.bramerel.map.mapxusmap.services.model.IndoorBuildingDataResult
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import com.bramerel.map.mapxusmap.services.model.PoiInfoDataResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceModelsTest {
    private val gson = Gson()

    /**
     * The read position is rewound to 0 after writing. Without that, createFromParcel would start
     * reading at the end of the data. The parcel goes back to the pool only after the new object
     * is built.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * Because T is reified, TypeToken keeps the full generic type. Gson then fills the nested
     * result with the right model class instead of plain maps.
     */
    private inline fun <reified T> read(json: String): T = gson.fromJson(json, object : TypeToken<T>() {}.type)

    /**
     * The localised name uses a "zh-Hans" key, the address is nested under "default", and the
     * default floor is given as "defaultFloor". The assertions below read these back as zhHans,
     * default.street and defaultDisplayFloorId.
     */
    private val buildingJson = """{"code":0,"result":{"total":1,"buildings":[{"id":"b1","venueId":"v1",
        "name":{"default":"Block A","zh-Hans":"甲座"},
        "address":{"default":{"street":"Hollywood Road","housenumber":"10"}},
        "bbox":{"minLat":22.28,"minLon":114.15,"maxLat":22.29,"maxLon":114.16},"labelCenter":{"lat":22.285,"lon":114.155},
        "floors":[{"id":"f1","code":"G","ordinal":0},{"id":"f2","code":"1","ordinal":1}],"defaultFloor":"f1"}]}}"""

    @Test
    fun routeResultKeepsInstructionPointsThroughAParcel() {
        val result = RoutePlanningResult().apply { routeResponseDto = RouteFixture.response() }
        val path = roundTrip(result, RoutePlanningResult.CREATOR).routeResponseDto.paths[0]
        // Instruction 2 is the fixture's step into b1 on floor f1, with interval [2, 3].
        assertEquals("b1", path.instructions[2].buildingId)
        assertEquals("f1", path.instructions[2].floorId)
        assertEquals(listOf(2, 3), path.instructions[2].interval.toList())
        assertEquals(RouteFixture.response().paths[0].instructions.map { it.indoorPoints }, path.instructions.map { it.indoorPoints })
        // The last indoor point is the fixture's final point, at latitude 22.2804.
        assertEquals(22.2804, path.indoorPoints.last().lat, 0.0)
    }

    @Test
    fun buildingsReadFromTheServerSurviveAParcelAndCompareByIds() {
        val info = read<MapServerResult<IndoorBuildingDataResult>>(buildingJson).result!!.buildings[0]
        assertEquals("甲座", info.nameMap.zhHans)
        assertEquals("Hollywood Road", info.addressMap!!.default.street)
        assertEquals("f1", info.defaultDisplayFloorId)
        val copy = roundTrip(info, IndoorBuildingInfo.CREATOR)
        // equals only looks at ids, so it would pass even if floors or names were lost. toString
        // shows every field.
        assertEquals(info.toString(), copy.toString())
        // equal by building and venue id, so the hash must agree
        val other = info.copy(floors = emptyList(), type = "mall")
        assertEquals(info, other)
        assertEquals(info.hashCode(), other.hashCode())
        assertNotEquals(info, info.copy(venueId = "v2"))
        // The first Address argument is the house number and the second is the street. Parsed and
        // constructed addresses therefore collapse into one set entry.
        assertEquals(1, hashSetOf(info.addressMap!!.default, Address("10", "Hollywood Road")).size)

        val building = IndoorBuilding("b1", "v1", info.bbox, null, info.nameMap, info.addressMap, floors = info.floors,
            floorNames = arrayOf("G", "1"))
        val parcelled = roundTrip(building, IndoorBuilding.CREATOR)
        assertEquals(building.toString(), parcelled.toString())
        val bare = IndoorBuilding("b1", "v1")
        // A bare building with only the same ids is equal to the full one and hashes the same.
        assertEquals(building, bare)
        assertEquals(building.hashCode(), bare.hashCode())
    }

    @Test
    fun poiOrientationResultKeepsItsPoisThroughAParcel() {
        // The JSON has no "code" field, and "category" is a list.
        val pois = read<MapServerResult<PoiInfoDataResult>>("""{"result":{"total":1,"pois":[{"id":"p1","floorId":"f1",
            "location":{"lat":22.28,"lon":114.15},"name":{"default":"Café","en":"Cafe"},"category":["food"]}]}}""").result!!.pois!!
        val result = PoiOrientationResult().apply { poiOrientationInfos = pois }
        val copy = roundTrip(result, PoiOrientationResult.CREATOR).poiOrientationInfos
        assertEquals(pois, copy)
        assertEquals("Cafe", copy[0].nameMap!!.en)
    }
}
