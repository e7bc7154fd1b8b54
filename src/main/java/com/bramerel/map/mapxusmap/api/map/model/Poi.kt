/*
 * Represents a point of interest on a building floor, with coordinates, a type and multilingual
 * name and accessibility text, and makes it a Parcelable. writeToParcel and the nested Creator
 * move the fields in one fixed order. The two multilingual objects are written inline with no
 * presence flag, because neither can be null. equals and hashCode cover every constructor field,
 * and the doubles are compared and hashed so that both methods agree.
 */
package com.bramerel.map.mapxusmap.api.map.model

import android.os.Parcel
import android.os.Parcelable
import com.bramerel.map.mapxusmap.api.common.MultilingualObject

data class Poi(
        val id: String, val buildingId: String, val floor: String,
        val nameMap: MultilingualObject<String>,
        val floorName: String?, val ordinal: String?,
        val latitude: Double, val longitude: Double,
        val type: String, val accessibilityDetailMap: MultilingualObject<String>
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order must mirror createFromParcel field by field; nameMap and accessibilityDetailMap
     * write themselves directly and are read back with MultilingualObject.CREATOR at the same
     * positions.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.buildingId)
        parcel.writeString(this.floor)
        this.nameMap.writeToParcel(parcel, flags)
        parcel.writeString(this.floorName)
        parcel.writeString(this.ordinal)
        parcel.writeDouble(this.latitude)
        parcel.writeDouble(this.longitude)
        parcel.writeString(this.type)
        this.accessibilityDetailMap.writeToParcel(parcel, flags)
    }


    class Creator : Parcelable.Creator<Poi> {
        /**
         * id, buildingId, floor and type are asserted non-null with !!, so a null there throws,
         * while floorName and ordinal keep readString's possible null.
         */
        override fun createFromParcel(parcel: Parcel): Poi {
            return Poi(
                    id = parcel.readString()!!,
                    buildingId = parcel.readString()!!,
                    floor = parcel.readString()!!,
                    nameMap = MultilingualObject.CREATOR.createFromParcel(parcel),
                    floorName = parcel.readString(),
                    ordinal = parcel.readString(),
                    latitude = parcel.readDouble(),
                    longitude = parcel.readDouble(),
                    type = parcel.readString()!!,
                    accessibilityDetailMap = MultilingualObject.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Poi?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Poi> = Creator()
    }

    /**
     * Every field is compared; latitude and longitude use compareTo, so NaN equals NaN while 0.0
     * and -0.0 count as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Poi) return false

        if (id != other.id) return false
        if (buildingId != other.buildingId) return false
        if (floor != other.floor) return false
        if (nameMap != other.nameMap) return false
        if (floorName != other.floorName) return false
        if (ordinal != other.ordinal) return false
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false
        if (type != other.type) return false
        if (accessibilityDetailMap != other.accessibilityDetailMap) return false

        return true
    }

    /**
     * Combines each field with the multiplier 31, mapping a null floorName or ordinal to 0.
     * Double.hashCode is based on the bit pattern, which matches compareTo's treatment of 0.0
     * versus -0.0, so equal Pois always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + buildingId.hashCode()
        result = 31 * result + floor.hashCode()
        result = 31 * result + nameMap.hashCode()
        result = 31 * result + (floorName?.hashCode() ?: 0)
        result = 31 * result + (ordinal?.hashCode() ?: 0)
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + accessibilityDetailMap.hashCode()
        return result
    }

    override fun toString(): String {
        return "Poi(id=$id, buildingId=$buildingId, floor=$floor, nameMap=$nameMap, floorName=$floorName, ordinal=$ordinal, latitude=$latitude, longitude=$longitude, type=$type, accessibilityDetailMap=$accessibilityDetailMap)"
    }
}
