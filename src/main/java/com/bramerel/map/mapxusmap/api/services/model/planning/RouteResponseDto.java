/*
 * Holds a route-planning response, one info object and a list of paths, so Gson can fill it from
 * JSON and Android can pass it around as a Parcel. writeToParcel writes info and then the path
 * list, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteResponseDto implements Parcelable {
    @SerializedName("info")
    private InfoDto info;

    /**
     * Has no SerializedName, so Gson fills it from the JSON key paths by field name.
     */
    private List<PathDto> paths;

    public RouteResponseDto() {
    }

    public InfoDto getInfo() {
        return info;
    }

    public List<PathDto> getPaths() {
        return paths;
    }

    public void setInfo(InfoDto info) {
        this.info = info;
    }

    public void setPaths(List<PathDto> paths) {
        this.paths = paths;
    }

    @Override
    public String toString() {
        return "RouteResponseDto{" +
                ", info=" + info +
                ", paths=" + paths +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null info is written as a null marker and comes back null from readParcelable.
        dest.writeParcelable(info,flags);
        dest.writeTypedList(paths);
    }

    /**
     * Android finds this static field by the name CREATOR when rebuilding the object from a
     * Parcel.
     */
    public static final Creator<RouteResponseDto> CREATOR = new Creator<RouteResponseDto>() {
        @Override
        public RouteResponseDto createFromParcel(Parcel in) {
            return new RouteResponseDto(in);
        }

        @Override
        public RouteResponseDto[] newArray(int size) {
            return new RouteResponseDto[size];
        }
    };

    public RouteResponseDto(Parcel in) {
        info = in.readParcelable(InfoDto.class.getClassLoader());
        // Must follow the info read; a null list, written as a count of -1, is rebuilt as null
        // rather than as an empty list.
        paths = in.createTypedArrayList(PathDto.CREATOR);
    }

}
