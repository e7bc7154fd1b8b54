/*
 * Describes an indoor building for both Gson decoding and Parcel transfer: its names, address,
 * bounds, label point, floors, map flags, venue link and location. SerializedName annotations map
 * JSON keys onto the properties, and buildingId also accepts an "id" key. Equality and hashing use
 * only buildingId and venueId. writeToParcel and createFromParcel share one field order. Nullable
 * multilingual maps carry a 0/1 presence flag, and the floors are written as a count followed by
 * each item.
 */
package com.bramerel.map.mapxusmap.api.services.model.building

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.LatLng
import java.util.ArrayList
import java.util.Objects

/**
 * Introduction：IndoorBuildingInfo
 */
data class IndoorBuildingInfo(
    @SerializedName(value = "buildingId", alternate = ["id"])
    var buildingId: String,
    @SerializedName(value = "name")
    var nameMap: MultilingualObject<String>,
    @SerializedName(value = "buildingName")
    var buildingNamesMap: MultilingualObject<String>? = null,
    @SerializedName(value = "address")
    var addressMap: MultilingualObject<Address>? = null,
    var type: String? = null,
    var bbox: Bbox,
    var labelCenter: LatLng,
    var floors: List<FloorInfo> = listOf(),
    @SerializedName(value = "signalMap")
    var isHasSignalMap: Boolean = false,
    @SerializedName(value = "visualMap")
    var isHasVisualMap: Boolean = false,
    var venueId: String,
    @SerializedName(value = "venueName")
    var venueNameMap: MultilingualObject<String>? = null,
    var country: String? = null,
    var region: String? = null,
    var city: String? = null,
    @SerializedName(value = "defaultFloor")
    var defaultDisplayFloorId: String? = null
) : Parcelable {

    /**
     * Both buildingId and venueId must match, so two objects with the same buildingId but
     * different venueIds are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as IndoorBuildingInfo

        if (buildingId != other.buildingId) return false

        if (venueId != other.venueId) return false

        return true
    }

    /**
     * Hashes the same two fields that equals compares, keeping the two methods consistent.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            buildingId,
            venueId
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "IndoorBuildingInfo(buildingId=$buildingId, nameMap=$nameMap, buildingNamesMap=$buildingNamesMap, addressMap=$addressMap, type=$type, bbox=$bbox, labelCenter=$labelCenter, floors=$floors, isHasSignalMap=$isHasSignalMap, isHasVisualMap=$isHasVisualMap, venueId=$venueId, venueNameMap=$venueNameMap, country=$country, region=$region, city=$city, defaultDisplayFloorId=$defaultDisplayFloorId)"
    }

    /**
     * The order of writes here is the wire format, and createFromParcel must read in exactly this
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(buildingId)
        // nameMap is non-null, so it is written without a presence flag and the reader calls the
        // CREATOR directly.
        nameMap.writeToParcel(parcel, flags);
        // 0 marks an absent map; 1 is followed by the map's contents.
        if (buildingNamesMap == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            buildingNamesMap!!.writeToParcel(parcel, flags);
        }
        if (addressMap == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            addressMap!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(type)
        // writeParcelable records the object's class before its contents, so readParcelable can
        // rebuild it with the supplied class loader.
        parcel.writeParcelable(bbox, flags)
        parcel.writeParcelable(labelCenter, flags)
        // The count comes first so the reader knows how many items follow; for example, three
        // floors are written as the int 3 followed by three parcelables.
        parcel.writeInt(floors.size)
        floors.forEach {
            parcel.writeParcelable(it, flags)
        }
        // Booleans are stored as the ints 1 and 0, and the reader treats any nonzero value as
        // true.
        parcel.writeInt(if (isHasSignalMap) 1 else 0)
        parcel.writeInt(if (isHasVisualMap) 1 else 0)
        parcel.writeString(venueId)
        if (venueNameMap == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            venueNameMap!!.writeToParcel(parcel, flags)
        }
        // These four strings may be null, and writeString accepts null.
        parcel.writeString(country)
        parcel.writeString(region)
        parcel.writeString(city)
        parcel.writeString(defaultDisplayFloorId)
    }

    companion object CREATOR : Parcelable.Creator<IndoorBuildingInfo> {
        override fun createFromParcel(parcel: Parcel): IndoorBuildingInfo {
            // buildingId must come back as a string here, because !! throws if a null is read.
            val buildingId: String = parcel.readString()!!
            // No flag is read before nameMap, which mirrors the unflagged write.
            val nameMap: MultilingualObject<String> =
                MultilingualObject.CREATOR.createFromParcel(parcel)
            val buildingNamesMap: MultilingualObject<String>? =
                if (parcel.readInt() == 0) null else MultilingualObject.CREATOR.createFromParcel(
                    parcel
                )
            val addressMap: MultilingualObject<Address>? = if (parcel.readInt() == 0) null else MultilingualObject.CREATOR.createFromParcel(
                parcel
            )
            val type: String? = parcel.readString()
            // bbox and labelCenter are non-null properties, so a null read here throws through !!.
            val bbox = parcel.readParcelable<Bbox>(IndoorBuildingInfo::class.java.classLoader)!!
            val labelCenter =
                parcel.readParcelable<LatLng>(IndoorBuildingInfo::class.java.classLoader)!!
            // The list is preallocated to the written count; a count of 0 skips the loop and
            // leaves the list empty.
            val floorSize = parcel.readInt()
            val floors: MutableList<FloorInfo?> = ArrayList(floorSize)
            for (i in 0 until floorSize) {
                floors.add(
                    parcel.readParcelable(IndoorBuildingInfo::class.java.classLoader)
                )
            }
            // These two ints are read in the same order they were written: signal first, then
            // visual.
            val isHasSignalMap: Boolean = parcel.readInt() != 0
            val isHasVisualMap: Boolean = parcel.readInt() != 0
            // venueId sits after the floor items and the two flags, matching its position on the
            // write side.
            val venueId: String = parcel.readString()!!
            val venueNameMap: MultilingualObject<String>? = if (parcel.readInt() == 0) null else MultilingualObject.CREATOR.createFromParcel(
                parcel
            )
            val country: String? = parcel.readString()
            val region: String? = parcel.readString()
            val city: String? = parcel.readString()
            val defaultDisplayFloorId = parcel.readString()

            // The arguments are positional, so they must follow the constructor's declaration
            // order.
            return IndoorBuildingInfo(
                buildingId,
                nameMap,
                buildingNamesMap,
                addressMap,
                type,
                bbox,
                labelCenter,
                floors as List<FloorInfo>,
                isHasSignalMap,
                isHasVisualMap,
                venueId,
                venueNameMap,
                country,
                region,
                city,
                defaultDisplayFloorId
            )
        }

        /**
         * Returns an array of nulls of the requested size for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<IndoorBuildingInfo?> {
            return arrayOfNulls(size)
        }
    }
}
