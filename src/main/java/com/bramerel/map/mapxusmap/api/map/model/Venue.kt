/*
 * Holds a venue's identity and display data and carries it across Android Parcels. Equality and
 * hashing look only at id, so two venues with the same id but different names or buildings compare
 * equal. writeToParcel and createFromParcel must handle the fields in the same order. Each of the
 * two multilingual maps is preceded by an int flag: 0 means null, and 1 means the map's own parcel
 * data follows.
 */
package com.bramerel.map.mapxusmap.api.map.model

import android.os.Parcel
import android.os.Parcelable
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.building.Address
import java.util.Objects

/**
 * Defines a venue info
 */
data class Venue(
    val id: String,
    var nameMap: MultilingualObject<String>? = null,
    var addressMap: MultilingualObject<Address>? = null,
    var venueType: String? = null,
    var venueBuildingIds: Array<String> = emptyArray(),
    var defaultDisplayBuildingId: String? = null,
    var defaultDisplayOrdinal: String? = null,
    var bbox: Bbox? = null
) :
    Parcelable {
    /**
     * Two venues are equal when their ids match, and every other field is ignored, which keeps
     * equals consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as Venue

        if (id != other.id) return false

        return true

    }

    /**
     * Hashes id alone to match equals, so a Venue stored in a HashSet can still be found after its
     * var fields change.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            id
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Overridden because a data class prints arrays by identity, while contentToString prints the
     * building ids as, for example, [b1, b2].
     */
    override fun toString(): String {
        return "Venue(id=$id, nameMap=$nameMap, addressMap=$addressMap, venueType=$venueType, venueBuildingIds=${venueBuildingIds.contentToString()}, defaultDisplayBuildingId=$defaultDisplayBuildingId, defaultDisplayOrdinal=$defaultDisplayOrdinal, bbox=$bbox)"
    }

    /**
     * The order of writes here is the wire format, and createFromParcel reads the fields back in
     * exactly this order, so reordering either side misreads every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // A 0 flag marks an absent map; a 1 flag is followed by the map's contents, and the reader
        // checks this int before calling MultilingualObject.CREATOR.
        if (nameMap == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            nameMap!!.writeToParcel(parcel, flags);
        }
        if (addressMap == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            addressMap!!.writeToParcel(parcel, flags)
        }

        parcel.writeString(venueType)
        // writeStringArray stores the length followed by the elements, which createStringArray
        // reads back.
        parcel.writeStringArray(venueBuildingIds)
        parcel.writeString(defaultDisplayBuildingId)
        parcel.writeString(defaultDisplayOrdinal)
        parcel.writeParcelable(bbox, flags)
    }

    companion object CREATOR : Parcelable.Creator<Venue> {
        override fun createFromParcel(parcel: Parcel): Venue {
            // The id must come back as a string here, because !! throws NullPointerException if a
            // null is read.
            val nativeId: String = parcel.readString()!!

            val nameMap: MultilingualObject<String>? =
                if (parcel.readInt() == 0) null else MultilingualObject.CREATOR.createFromParcel(
                    parcel
                )
            val addressMap: MultilingualObject<Address>? =
                if (parcel.readInt() == 0) null else MultilingualObject.CREATOR.createFromParcel(
                    parcel
                )

            val venueType: String? = parcel.readString()
            val venueBuildingIds: Array<String>? = parcel.createStringArray()
            val defaultDisplayBuildingId: String? = parcel.readString()
            val defaultDisplayOrdinal: String? = parcel.readString()
            // Venue's class loader is passed so that readParcelable can resolve the Bbox class.
            val bbox = parcel.readParcelable<Bbox>(Venue::class.java.classLoader)

            return Venue(
                nativeId,
                nameMap,
                addressMap,
                venueType,
                venueBuildingIds as Array<String>,
                defaultDisplayBuildingId,
                defaultDisplayOrdinal,
                bbox
            )
        }

        override fun newArray(size: Int): Array<Venue?> {
            return arrayOfNulls(size)
        }
    }


}
