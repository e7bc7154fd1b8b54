/*
 * Describes one floor by id, code and ordinal, plus two flags saying whether a signal map and a
 * visual map exist. Setters return the same instance so calls can be chained, for example new
 * FloorInfo().setId("f1").setOrdinal(2).setVisualMap(true). The object is copied through an
 * Android Parcel by writeToParcel and the Parcel constructor using the same field order.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The information of a floor
 *
 */
public class FloorInfo implements Parcelable {
    /**
     * the identifier of the floor
     */
    private String id;

    /**
     * the code of the floor
     */
    private String code;

    /**
     * The ordinals of the floor
     */
    private int ordinal;

    /**
     * signal map exists
     */
    private boolean signalMap;

    /**
     * visual map exists
     */
    private boolean visualMap;

    public FloorInfo() {
    }

    /**
     * signalMap and visualMap are not set here, so they keep Java's default false until their
     * setters change them.
     */
    public FloorInfo(String id, String code, int ordinal) {
        this.id = id;
        this.code = code;
        this.ordinal = ordinal;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public boolean isSignalMap() {
        return signalMap;
    }

    public boolean isVisualMap() {
        return visualMap;
    }

    public FloorInfo setCode(String code) {
        this.code = code;
        return this;
    }

    public FloorInfo setId(String id) {
        this.id = id;
        return this;
    }

    public FloorInfo setOrdinal(int ordinal) {
        this.ordinal = ordinal;
        return this;
    }

    public FloorInfo setSignalMap(boolean signalMap) {
        this.signalMap = signalMap;
        return this;
    }

    public FloorInfo setVisualMap(boolean visualMap) {
        this.visualMap = visualMap;
        return this;
    }

    @Override
    public String toString() {
        return "FloorInfo{" +
                "id='" + id + '\'' +
                ", code='" + code + '\'' +
                ", ordinal=" + ordinal +
                ", signalMap=" + signalMap +
                ", visualMap=" + visualMap +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeInt(this.ordinal);
        // Each flag is stored as one byte, 1 for true and 0 for false; the Parcel constructor
        // turns any nonzero byte back into true.
        dest.writeByte(this.signalMap ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visualMap ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads id, code, ordinal and then the two flag bytes, the same order writeToParcel uses, so a
     * change on one side must be made on the other.
     */
    public FloorInfo(Parcel in) {
        this.id = in.readString();
        this.code = in.readString();
        this.ordinal = in.readInt();
        this.signalMap = in.readByte() != 0;
        this.visualMap = in.readByte() != 0;
    }

    public static final Creator<FloorInfo> CREATOR = new Creator<FloorInfo>() {
        @Override
        public FloorInfo createFromParcel(Parcel source) {
            return new FloorInfo(source);
        }

        @Override
        public FloorInfo[] newArray(int size) {
            return new FloorInfo[size];
        }
    };
}
