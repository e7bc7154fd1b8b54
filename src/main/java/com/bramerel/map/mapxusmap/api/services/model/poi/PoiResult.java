/*
 * Holds one page of POI search results, made up of paging counters and the POI list, plus the
 * inherited error and status. The four counters default to 0 and are plain values with no
 * cross-checks, so totalPageNum need not match totalNum divided by pageCapacity. Parceling writes
 * the superclass part, the four ints and then the list, and the Parcel constructor reads them in
 * that same order.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult implements Parcelable {

    private int pageNum = 0; // 页码
    private int totalPageNum = 0; // 总页数
    private int pageCapacity = 0; // 当前页面容量
    private int totalNum = 0; // 所有的POI个数
    private List<PoiInfo> poiList;

    public PoiResult() {
    }


    /**
     * Returns poiList itself, the same list stored by setPoiInfo; the getter and setter names
     * differ from the field name.
     */
    public List<PoiInfo> getAllPoi() {
        return poiList;
    }

    public int getCurrentPageCapacity() {
        return pageCapacity;
    }

    public int getCurrentPageNum() {
        return pageNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public void setCurrentPageCapacity(int currentPageCapacity) {
        pageCapacity = currentPageCapacity;
    }

    public void setCurrentPageNum(int currentPageNum) {
        pageNum = currentPageNum;
    }

    public void setPoiInfo(List<PoiInfo> poiInfos) {
        poiList = poiInfos;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setTotalPageNum(int totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    @Override
    public String toString() {
        return "PoiResult{" +
                "pageNum=" + pageNum +
                ", totalPageNum=" + totalPageNum +
                ", pageCapacity=" + pageCapacity +
                ", totalNum=" + totalNum +
                ", poiList=" + poiList +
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
        super.writeToParcel(dest,flags);
        // The four ints share one type, so their order is all that tells them apart. If the
        // constructor read totalPageNum before pageNum, page 2 of 5 would come back as page 5 of
        // 2.
        dest.writeInt(pageNum);
        dest.writeInt(totalPageNum);
        dest.writeInt(pageCapacity);
        dest.writeInt(totalNum);
        dest.writeTypedList(poiList);
    }

    public static final Creator<PoiResult> CREATOR = new Creator<PoiResult>() {
        @Override
        public PoiResult createFromParcel(Parcel in) {
            return new PoiResult(in);
        }

        @Override
        public PoiResult[] newArray(int size) {
            return new PoiResult[size];
        }
    };

    public PoiResult(Parcel in) {
        super(in);
        pageNum = in.readInt();
        totalPageNum = in.readInt();
        pageCapacity = in.readInt();
        totalNum = in.readInt();
        // Read last, matching the writeTypedList at the end of writeToParcel; a null list stays
        // null.
        poiList = in.createTypedArrayList(PoiInfo.CREATOR);
    }
}
