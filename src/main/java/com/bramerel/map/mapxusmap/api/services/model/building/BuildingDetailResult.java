/*
 * Carries the answer to a building detail query: one main building plus a list of related
 * buildings, on top of the error and status fields inherited from SearchResult. An instance goes
 * through an Android Parcel in a fixed order: the parent's fields first, then the single building,
 * then the list.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

public class BuildingDetailResult extends SearchResult implements Parcelable {
    /**
     * 基础信息
     */
    private IndoorBuildingInfo indoorBuildingInfo;
    /**
     * 相关建筑物信息
     */
    private List<IndoorBuildingInfo> indoorBuildingList;

    public BuildingDetailResult() {
    }

    public IndoorBuildingInfo getIndoorBuildingInfo() {
        return indoorBuildingInfo;
    }

    public List<IndoorBuildingInfo> getIndoorBuildingList() {
        return indoorBuildingList;
    }

    public void setIndoorBuildingInfo(IndoorBuildingInfo indoorBuildingInfo) {
        this.indoorBuildingInfo = indoorBuildingInfo;
    }

    public void setIndoorBuildingList(List<IndoorBuildingInfo> indoorBuildingList) {
        this.indoorBuildingList = indoorBuildingList;
    }

    @Override
    public String toString() {
        return "BuildingDetailResult{" +
                "indoorBuildingInfo=" + indoorBuildingInfo +
                "indoorBuildingList=" + indoorBuildingList +
                ", error=" + error +
                ", status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first because the Parcel constructor starts with super(in), which
        // reads them before anything else.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.indoorBuildingInfo, flags);
        // writeTypedList marks a null list, so createTypedArrayList in the constructor gives back
        // null rather than an empty list in that case.
        dest.writeTypedList(this.indoorBuildingList);
    }

    public BuildingDetailResult(Parcel in) {
        super(in);
        // readParcelable needs a class loader that can find IndoorBuildingInfo to rebuild the
        // object written by writeParcelable.
        this.indoorBuildingInfo = in.readParcelable(IndoorBuildingInfo.class.getClassLoader());
        this.indoorBuildingList = in.createTypedArrayList(IndoorBuildingInfo.CREATOR);
    }

    public static final Creator<BuildingDetailResult> CREATOR = new Creator<BuildingDetailResult>() {
        @Override
        public BuildingDetailResult createFromParcel(Parcel source) {
            return new BuildingDetailResult(source);
        }

        @Override
        public BuildingDetailResult[] newArray(int size) {
            return new BuildingDetailResult[size];
        }
    };
}
