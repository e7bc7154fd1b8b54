/*
 * Holds a building's house number and street as two nullable strings, compares and hashes
 * addresses by both fields, and lets Android pass an address between components as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR is what the
 * platform calls to rebuild an instance.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

/**
 * The address of the building
 *
 */
public class Address implements Parcelable {
    /**
     * house number
     */
    private String housenumber;

    /**
     * The street the building is on
     */
    private String street;

    public Address() {
    }

    public Address(String housenumber, String street) {
        this.housenumber = housenumber;
        this.street = street;
    }

    /**
     * Two addresses are equal when both fields match; TextUtils.equals counts two nulls as equal,
     * so an empty new Address() equals any other empty Address.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof Address) {
            Address addr = (Address) obj;
            return TextUtils.equals(addr.housenumber, this.housenumber)
                    && TextUtils.equals(addr.street, this.street);
        }
        return false;
    }

    /**
     * Hashes the two fields that equals compares, so equal addresses give the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(housenumber, street);
    }

    /**
     * Get house number
     *
     * @return house number
     */
    public String getHousenumber() {
        return housenumber;
    }

    /**
     * get The street the building is on
     *
     * @return the street the building is on
     */
    public String getStreet() {
        return street;
    }


    public void setHousenumber(String housenumber) {
        this.housenumber = housenumber;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Joins street then house number with no separator, and a null field becomes the text "null",
     * so street "Main Rd" with a null house number gives "Main Rdnull".
     */
    public String toShortAddress() {
        return street + housenumber;
    }

    @Override
    public String toString() {
        return "Address{" +
                "housenumber='" + housenumber + '\'' +
                ", street='" + street + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // House number is written first and street second; the Parcel constructor reads them back
        // in that same order, and swapping either side would swap the two values.
        dest.writeString(this.housenumber);
        dest.writeString(this.street);
    }

    public Address(Parcel in) {
        this.housenumber = in.readString();
        this.street = in.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
