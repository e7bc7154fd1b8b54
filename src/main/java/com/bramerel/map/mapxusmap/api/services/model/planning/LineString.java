/*
 * Holds a list of coordinate arrays and a type string, and copies them through an Android Parcel
 * by writing nested array sizes before the values.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

public class LineString implements Parcelable {

    private double[][] coordinates;
    private String type;

    public double[][] getCoordinates() {
        return coordinates;
    }

    public String getType() {
        return type;
    }

    public void setCoordinates(double[][] coordinates) {
        this.coordinates = coordinates;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // coordinates must be non-null here. For [[114.1, 22.3], [114.2, 22.4]] the writes are 2,
        // then for each inner array its length 2 followed by writeDoubleArray, which records that
        // length again.
        dest.writeInt(this.coordinates.length);
        for (double[] coordinate : coordinates) {
            dest.writeInt(coordinate.length);
            dest.writeDoubleArray(coordinate);
        }
        dest.writeString(this.type);
    }

    public LineString() {}

    public LineString(Parcel in) {
        int coordinatesLength = in.readInt();
        this.coordinates = new double[coordinatesLength][];
        for (int i = 0; i < coordinatesLength; i++) {
            int dimension = in.readInt();
            coordinates[i] = new double[dimension];
            // readDoubleArray fills the array it is given and throws if the stored length differs
            // from it, so the extra dimension int is read first to size each inner array.
            in.readDoubleArray(coordinates[i]);
        }
        this.type = in.readString();
    }

    public static final Parcelable.Creator<LineString> CREATOR = new Parcelable.Creator<LineString>() {
        @Override
        public LineString createFromParcel(Parcel source) {
            return new LineString(source);
        }

        @Override
        public LineString[] newArray(int size) {
            return new LineString[size];
        }
    };
}
