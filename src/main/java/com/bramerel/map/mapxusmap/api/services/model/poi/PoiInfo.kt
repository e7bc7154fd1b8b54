/*
 * Holds one point of interest's data, with Gson annotations mapping several JSON keys to
 * differently named properties, and lets it travel between Android components as a Parcelable.
 * writeToParcel writes every field in a fixed order, and Creator.createFromParcel reads them back
 * in exactly that order. Nullable nested maps and nullable numbers are each preceded by an int
 * flag, 0 for null and 1 for present. The companion CREATOR hands the Creator to the framework.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.services.model.LatLng

data class PoiInfo(
    @SerializedName("id")
    var poiId: String,
    @SerializedName("name")
    var nameMap: MultilingualObject<String>? = null,
    @Deprecated("")
    var description: String? = null,
    @SerializedName("descriptions")
    var descriptionMap: MultilingualObject<String>? = null,
    var openingHours: String? = null,
    var website: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var location: LatLng,
    var category: List<String>? = null,
    var venueId: String? = null,
    var buildingId: String? = null,
    var floorId: String,
    var floor: String? = null,
    var osmRefId: Long? = null,
    var distance: Double? = null,
    @SerializedName("accessibilityDetail")
    var accessibilityDetailMap: MultilingualObject<String>? = null,
    var angle: Double = 0.0,
    var distanceSource: String? = null
) : Parcelable {

    // First category, or "other" when there is none.
    val defaultCategory: String
        get() {
            // For example, a category of ["shop", "food"] gives "shop", while both null and an
            // empty list give "other".
            return if (category?.isNotEmpty() == true) {
                category!![0]
            } else {
                "other"
            }
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(poiId)
        // The reader checks this flag and returns null on 0; otherwise it passes the parcel to
        // MultilingualObject.CREATOR, so the flag and the nested write must stay together.
        if (nameMap == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            nameMap!!.writeToParcel(parcel, flags)
        }
        // The deprecated plain description is still written, and createFromParcel reads it at this
        // same position.
        parcel.writeString(description)
        if (descriptionMap == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            descriptionMap!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(openingHours)
        parcel.writeString(website)
        parcel.writeString(phone)
        parcel.writeString(email)
        // The reader uses PoiInfo's class loader and asserts non-null with !!, so a parcel holding
        // a null location fails when it is read.
        parcel.writeParcelable(location, flags)
        // A null list is read back as null by createStringArrayList rather than as an empty list.
        parcel.writeStringList(category)
        parcel.writeString(venueId)
        parcel.writeString(buildingId)
        parcel.writeString(floorId)
        parcel.writeString(floor)
        // A nullable Long has no direct parcel form, so a flag comes first; distance below uses
        // the same scheme with a Double.
        if (osmRefId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(osmRefId!!)
        }
        if (distance == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(distance!!)
        }
        if (accessibilityDetailMap == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            accessibilityDetailMap!!.writeToParcel(parcel, flags)
        }
        // angle is non-null with a default of 0.0, so it needs no flag.
        parcel.writeDouble(angle)
        parcel.writeString(distanceSource)
    }

    class Creator : Parcelable.Creator<PoiInfo> {
        /**
         * The reads must mirror writeToParcel's order; moving one field shifts every later read.
         * poiId and floorId are asserted with !!, so a null in either throws here.
         */
        override fun createFromParcel(parcel: Parcel): PoiInfo {
            return PoiInfo(
                poiId = parcel.readString()!!,
                nameMap = if (parcel.readInt() == 0) null else MultilingualObject.CREATOR.createFromParcel(
                    parcel
                ),
                description = parcel.readString(),
                descriptionMap = if (parcel.readInt() == 0) null else MultilingualObject.CREATOR.createFromParcel(
                    parcel
                ),
                openingHours = parcel.readString(),
                website = parcel.readString(),
                phone = parcel.readString(),
                email = parcel.readString(),
                location = parcel.readParcelable<LatLng>(PoiInfo::class.java.getClassLoader())!!,
                category = parcel.createStringArrayList(),
                venueId = parcel.readString(),
                buildingId = parcel.readString(),
                floorId = parcel.readString()!!,
                floor = parcel.readString(),
                osmRefId = if (parcel.readInt() == 0) null else parcel.readLong(),
                distance = if (parcel.readInt() == 0) null else parcel.readDouble(),
                accessibilityDetailMap = if (parcel.readInt() == 0) null else MultilingualObject.CREATOR.createFromParcel(
                    parcel
                ),
                angle = parcel.readDouble(),
                distanceSource = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PoiInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PoiInfo> = Creator()
    }
}
