/*
 * Holds one page of building search results with paging counters (the page requested, the total
 * page count, the page capacity and the total number of matches) plus the inherited SearchResult
 * fields. The four counters start at 0 and change only through the setters. Parceling writes the
 * parent's fields, the four ints and the list, and the Parcel constructor reads them back in
 * exactly that order.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BuildingResult extends SearchResult implements Parcelable {

    /**
     * 当前请求的page num
     */
    private int pageNum = 0;
    /**
     * 可浏览的 que response 总数
     */
    private int totalPageNum = 0;

    private int pageCapacity = 0;

    /**
     * 符合条件的总数
     */
    private int totalNum = 0;

    /**
     * 相关建筑物的信息
     */
    private List<IndoorBuildingInfo> indoorBuildingList;

    public BuildingResult() {
    }

    /**
     * The Current accessors read and write pageCapacity and pageNum, whose field names differ from
     * the accessor names.
     */
    public int getCurrentPageCapacity() {
        return this.pageCapacity;
    }

    public int getCurrentPageNum() {
        return this.pageNum;
    }

    public List<IndoorBuildingInfo> getIndoorBuildingList() {
        return indoorBuildingList;
    }

    public int getTotalNum() {
        return this.totalNum;
    }

    public int getTotalPageNum() {
        return this.totalPageNum;
    }

    public void setCurrentPageCapacity(int currentPageCapacity) {
        pageCapacity = currentPageCapacity;
    }

    public void setCurrentPageNum(int currentPageNum) {
        pageNum = currentPageNum;
    }

    public void setIndoorBuildingList(List<IndoorBuildingInfo> indoorBuildingList) {
        this.indoorBuildingList = indoorBuildingList;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setTotalPageNum(int totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    @Override
    public String toString() {
        return "VenueResult{" +
                "pageNum=" + pageNum +
                ", totalPageNum=" + totalPageNum +
                ", pageCapacity=" + pageCapacity +
                ", totalNum=" + totalNum +
                ", indoorBuildingList=" + indoorBuildingList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The four ints are read back by position only, so the order pageNum, totalPageNum,
        // pageCapacity, totalNum must match the constructor.
        dest.writeInt(this.pageNum);
        dest.writeInt(this.totalPageNum);
        dest.writeInt(this.pageCapacity);
        dest.writeInt(this.totalNum);
        // writeList writes each element together with its type, so the reader needs a class loader
        // that can resolve IndoorBuildingInfo.
        dest.writeList(this.indoorBuildingList);
    }

    public BuildingResult(Parcel in) {
        super(in);
        this.pageNum = in.readInt();
        this.totalPageNum = in.readInt();
        this.pageCapacity = in.readInt();
        this.totalNum = in.readInt();
        // readList adds elements to a list it is given rather than creating one, so an empty
        // ArrayList is assigned first.
        this.indoorBuildingList = new ArrayList<>();
        in.readList(this.indoorBuildingList, IndoorBuildingInfo.class.getClassLoader());
    }

    public static final Creator<BuildingResult> CREATOR = new Creator<BuildingResult>() {
        @Override
        public BuildingResult createFromParcel(Parcel source) {
            return new BuildingResult(source);
        }

        @Override
        public BuildingResult[] newArray(int size) {
            return new BuildingResult[size];
        }
    };
}
