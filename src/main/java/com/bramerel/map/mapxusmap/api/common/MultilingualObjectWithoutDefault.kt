/*
 * Holds one value of type T for each of eleven language codes, and Gson maps the two Chinese
 * variants to the JSON keys "zh-Hans" and "zh-Hant". The class also moves through Android Parcels.
 * writeToParcel writes the fields in a fixed order, and CREATOR reads them back in that same
 * order, so the two lists must stay aligned. Each value goes through writeValue and readValue, so
 * T must be a type Parcel can write.
 */
package com.bramerel.map.mapxusmap.api.common

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Multilingual values, one per supported language, with no default entry
 */
data class MultilingualObjectWithoutDefault<T>(
        var en: T,
        @SerializedName("zh-Hans")
        var zhHans: T,
        @SerializedName("zh-Hant")
        var zhHant: T,
        var ja: T,
        var ko: T,
        var fil: T,
        var id: T,
        var pt: T,
        var th: T,
        var vi: T,
        var ar: T
) : Parcelable {

    /**
     * Returns 0 because no value carries a file descriptor flag.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here (en, zhHans, zhHant, ja, ko, fil, id, pt, th, vi, ar) is the order
     * createFromParcel assumes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(en)
        parcel.writeValue(zhHans)
        parcel.writeValue(zhHant)
        parcel.writeValue(ja)
        parcel.writeValue(ko)
        parcel.writeValue(fil)
        parcel.writeValue(id)
        parcel.writeValue(pt)
        parcel.writeValue(th)
        parcel.writeValue(vi)
        parcel.writeValue(ar)
    }

    /**
     * readValue returns an untyped value, so the rebuilt object's type argument is unknown and it
     * comes back as the star-projected type.
     */
    companion object CREATOR : Parcelable.Creator<MultilingualObjectWithoutDefault<*>> {
        override fun createFromParcel(parcel: Parcel): MultilingualObjectWithoutDefault<*> {
            return MultilingualObjectWithoutDefault(
                    parcel.readValue(MultilingualObjectWithoutDefault::class.java.classLoader),
                    parcel.readValue(MultilingualObjectWithoutDefault::class.java.classLoader),
                    parcel.readValue(MultilingualObjectWithoutDefault::class.java.classLoader),
                    parcel.readValue(MultilingualObjectWithoutDefault::class.java.classLoader),
                    parcel.readValue(MultilingualObjectWithoutDefault::class.java.classLoader),
                    parcel.readValue(MultilingualObjectWithoutDefault::class.java.classLoader),
                    parcel.readValue(MultilingualObjectWithoutDefault::class.java.classLoader),
                    parcel.readValue(MultilingualObjectWithoutDefault::class.java.classLoader),
                    parcel.readValue(MultilingualObjectWithoutDefault::class.java.classLoader),
                    parcel.readValue(MultilingualObjectWithoutDefault::class.java.classLoader),
                    parcel.readValue(MultilingualObjectWithoutDefault::class.java.classLoader))
        }
        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int)= arrayOfNulls<MultilingualObjectWithoutDefault<*>>(size)
    }

}
