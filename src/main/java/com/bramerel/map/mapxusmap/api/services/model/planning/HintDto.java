/*
 * Holds two values from a route planning response, the average and the sum of visited nodes, kept
 * as strings, and copies them through an Android Parcel.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HintDto implements Parcelable {
    /**
     * Gson treats the whole dotted text as one JSON key name, so it matches a key literally called
     * visited_nodes.average, not a nested object.
     */
    @SerializedName("visited_nodes.average")
    private String average;
    @SerializedName("visited_nodes.sum")
    private String sum;

    public String getAverage() {
        return average;
    }

    public String getSum() {
        return sum;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as average then sum; the Parcel constructor reads them in this order.
        dest.writeString(this.average);
        dest.writeString(this.sum);
    }

    public HintDto() {}

    public HintDto(Parcel in) {
        this.average = in.readString();
        this.sum = in.readString();
    }

    public static final Creator<HintDto> CREATOR = new Creator<HintDto>() {
        @Override
        public HintDto createFromParcel(Parcel source) { return new HintDto(source); }

        @Override
        public HintDto[] newArray(int size) {
            return new HintDto[size];
        }
    };
}
