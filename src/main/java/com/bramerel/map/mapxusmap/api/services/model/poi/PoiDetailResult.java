/*
 * Holds POI detail output, a single PoiInfo and a list of PoiInfo, alongside the error and status
 * fields inherited from SearchResult. The parcel layout is the superclass data, then poiInfo, then
 * poiList, and the Parcel constructor reads in that same order.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

public class PoiDetailResult extends SearchResult implements Parcelable {

    /**
     * Neither setter touches the other field, so either poiInfo or poiList may be null while the
     * other is set.
     */
    private PoiInfo poiInfo;
    private List<PoiInfo> poiList;

    public PoiDetailResult() {
    }

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public void setPoiList(List<PoiInfo> poiList) {
        this.poiList = poiList;
    }

    @Override
    public String toString() {
        // Includes the inherited error and status so logged output shows failures next to the
        // data.
        return "PoiDetailResult{" +
                "poiInfo=" + poiInfo +
                "poiList=" + poiList +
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
        // writeParcelable records the class name with the object, so readParcelable needs
        // PoiInfo's class loader to rebuild it.
        dest.writeParcelable(poiInfo,flags);
        dest.writeTypedList(poiList);
    }

    public static final Creator<PoiDetailResult> CREATOR = new Creator<PoiDetailResult>() {
        @Override
        public PoiDetailResult createFromParcel(Parcel in) {
            return new PoiDetailResult(in);
        }

        @Override
        public PoiDetailResult[] newArray(int size) {
            return new PoiDetailResult[size];
        }
    };

    public PoiDetailResult(Parcel in) {
        super(in);
        poiInfo = in.readParcelable(PoiInfo.class.getClassLoader());
        // Read after poiInfo, matching the write order.
        poiList = in.createTypedArrayList(PoiInfo.CREATOR);
    }
}
