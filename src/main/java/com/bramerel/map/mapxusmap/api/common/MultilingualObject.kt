/*
 * A six-language value holder that Gson reads and writes by field name (the Chinese entries under
 * zh-Hans and zh-Hant) and that crosses process boundaries as a Parcelable.
 */
package com.bramerel.map.mapxusmap.api.common

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Multilingual values, one per supported language, with a default entry
 */
data class MultilingualObject<out T>(
        val default: T,
        val en: T,
        @SerializedName("zh-Hans")
        val zhHans: T,
        @SerializedName("zh-Hant")
        val zhHant: T,
        val ja: T,
        val ko: T
) : Parcelable {

    /**
     * No file descriptors are written, hence 0.
     */
    override fun describeContents(): Int = 0

    /**
     * Written in a fixed order that createFromParcel reads back positionally; T must be a type
     * Parcel.writeValue can write.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(default, en, zhHans, zhHant, ja, ko).forEach { parcel.writeValue(it) }
    }

    /**
     * T is erased at runtime: the creator's type argument is Nothing, so with the covariant T its
     * result is assignable to any MultilingualObject<T> without a cast.
     */
    companion object CREATOR : Parcelable.Creator<MultilingualObject<Nothing>> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): MultilingualObject<Nothing> {
            // readValue needs a class loader to rebuild Parcelable values; this class's own loader
            // is used.
            val loader = MultilingualObject::class.java.classLoader
            // List(6) reads in index order, matching the write order default, en, zhHans, zhHant,
            // ja, ko.
            val values = List(6) { parcel.readValue(loader) }
            return MultilingualObject(values[0], values[1], values[2], values[3], values[4], values[5])
                    as MultilingualObject<Nothing>
        }

        override fun newArray(size: Int) = arrayOfNulls<MultilingualObject<Nothing>>(size)
    }
}
