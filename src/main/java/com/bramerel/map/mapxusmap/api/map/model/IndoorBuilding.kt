/*
 * Models an indoor building, keyed by a building id and a venue id, with optional bounds, label
 * position, multilingual name and address, and floor data, and lets it pass between Android
 * components as a Parcelable. writeToParcel lays the fields out in a fixed sequence, and the
 * nested Creator reads them back in exactly that sequence, so the two must change together.
 * Equality and hashing rest only on the two ids, so two instances with different floors or names
 * still count as equal.
 */
package com.bramerel.map.mapxusmap.api.map.model

import android.os.Parcel
import android.os.Parcelable
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.building.Address
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import java.util.Objects

/**
 * Only buildingId and venueId are read-only; every other property is a var, and because equals and
 * hashCode use just the ids, changing those vars never moves a building within a hash set or map.
 */
data class IndoorBuilding(
        val buildingId: String,
        val venueId: String,
        var bbox: Bbox? = null,
        var labelCenter: LatLng? = null,
        var buildingNameMap: MultilingualObject<String>? = null,
        var addressMap: MultilingualObject<Address>? = null,
        var buildingType: String? = null,
        var floorNames: Array<String> = arrayOf(),
        var ordinals: Array<String> = arrayOf(),
        var floorNameIdMap: Map<String, String> = emptyMap(),
        var type: String? = null,
        var floors: List<FloorInfo> = emptyList(),
        var defaultDisplayFloorId: String? = null
): Parcelable {
    /**
     * Replaces the data-class equality: bbox, names, the floorNames and ordinals arrays, and the
     * floor list are all ignored, so only the two ids decide the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (null == other) return false
        if (IndoorBuilding::class.java != other.javaClass) return false

        val that: IndoorBuilding = other as IndoorBuilding;
        if (buildingId != that.buildingId || venueId != that.venueId) return false;

        return true
    }

    override fun hashCode(): Int {
        // Hashes the two ids that equals compares, so equal buildings give the same hash.
        return Objects.hash(buildingId, venueId)
    }

    override fun describeContents(): Int = 0

    /**
     * A Parcel carries no field names, so each write here is matched by a read at the same
     * position in Creator.createFromParcel; adding, removing or reordering a write without the
     * same change there shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(buildingId)
        parcel.writeString(venueId)
        parcel.writeParcelable(bbox, flags)
        parcel.writeParcelable(labelCenter, flags)
        // Nullable multilingual maps are preceded by a presence flag (1 = present, 0 = null)
        buildingNameMap?.let { nameMap ->
            parcel.writeInt(1)
            nameMap.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        addressMap?.let { addressMap ->
            parcel.writeInt(1)
            addressMap.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeString(buildingType)
        parcel.writeStringArray(floorNames)
        parcel.writeStringArray(ordinals)
        // The map is written as its size followed by alternating key and value strings; for
        // example, two entries produce the int 2 and then four strings, which the reader consumes
        // with repeat(2).
        parcel.writeInt(floorNameIdMap.size)
        floorNameIdMap.entries.forEach { (floorName, floorId) ->
            parcel.writeString(floorName)
            parcel.writeString(floorId)
        }
        parcel.writeString(type)
        // The list is written as a count followed by each FloorInfo through writeParcelable, which
        // also stores the class name so readParcelable can rebuild the right type.
        parcel.writeInt(floors.size)
        floors.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeString(defaultDisplayFloorId)
    }

    override fun toString(): String {
        return "IndoorBuilding(buildingId=$buildingId, venueId=$venueId, bbox=$bbox, labelCenter=$labelCenter, buildingNameMap=$buildingNameMap, addressMap=$addressMap, buildingType=$buildingType, floorNames=${floorNames.contentToString()}, ordinals=${ordinals.contentToString()}, floorNameIdMap=$floorNameIdMap, type=$type, floors=$floors, defaultDisplayFloorId=$defaultDisplayFloorId)"
    }


    class Creator : Parcelable.Creator<IndoorBuilding> {
        /**
         * The reads follow the writer's order. The two ids and both string arrays use !!, so a
         * parcel holding null in any of those places throws a NullPointerException instead of
         * building an object.
         */
        override fun createFromParcel(parcel: Parcel): IndoorBuilding {
            return IndoorBuilding(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readParcelable(IndoorBuilding::class.java.classLoader),
                    parcel.readParcelable(IndoorBuilding::class.java.classLoader),
                    parcel.readInt().let { i ->
                        if (i == 0) {

                            // A zero flag means the writer had no name map, and in that case no
                            // MultilingualObject data follows, so nothing is read here.
                            null
                        } else {
                            MultilingualObject.CREATOR.createFromParcel(parcel)
                        }

                    },
                    parcel.readInt().let { i ->
                        if (i == 0) {
                            null
                        } else {
                            MultilingualObject.CREATOR.createFromParcel(parcel)
                        }
                    },
                    parcel.readString(),
                    parcel.createStringArray()!!,
                    parcel.createStringArray()!!,
                    parcel.readInt().let { size ->
                        mutableMapOf<String, String>().apply {
                            repeat(size) {
                                // mutableMapOf keeps insertion order, so the rebuilt map iterates
                                // in the order written; the keys came from a map, so none repeat.
                                put(parcel.readString()!!, parcel.readString()!!,)
                            }
                        }
                    },
                    parcel.readString(),
                    parcel.readInt().let { size ->
                        mutableListOf<FloorInfo>().apply {
                            repeat(size) {
                                // FloorInfo is resolved through IndoorBuilding's class loader, and
                                // the !! fails the whole read if an entry comes back null.
                                add(parcel.readParcelable<FloorInfo>(IndoorBuilding::class.java.classLoader)!!)
                            }
                        }
                    },
                    parcel.readString()
            )
        }

        /**
         * Lets the framework allocate typed arrays of this Parcelable, with every slot starting as
         * null.
         */
        override fun newArray(size: Int): Array<IndoorBuilding?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IndoorBuilding> = Creator()
    }
}
