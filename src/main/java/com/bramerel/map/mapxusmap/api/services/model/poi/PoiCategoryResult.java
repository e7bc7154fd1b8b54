/*
 * Carries POI category search output, a total count and the category list, on top of the
 * SearchResult state. Parceling writes the superclass part first, then total, then the list, and
 * the Parcel constructor reads them in that order.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

public class PoiCategoryResult extends SearchResult implements Parcelable {

    /**
     * Set through setTotal separately from the list, so it need not equal poiCategoryInfos.size().
     */
    private int total;

    private List<PoiCategoryInfo> poiCategoryInfos;

    public PoiCategoryResult() {
    }


    public List<PoiCategoryInfo> getPoiCategoryInfos() {
        return poiCategoryInfos;
    }

    public int getTotal() {
        return total;
    }


    public void setPoiCategoryInfos(List<PoiCategoryInfo> poiCategoryInfos) {
        this.poiCategoryInfos = poiCategoryInfos;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "PoiCategoryResult{" +
                "total=" + total +
                ", poiCategoryInfos=" + poiCategoryInfos +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must come first because the constructor calls super(in) before it reads total.
        super.writeToParcel(dest,flags);
        dest.writeInt(total);
        dest.writeTypedList(poiCategoryInfos);
    }

    public static final Creator<PoiCategoryResult> CREATOR = new Creator<PoiCategoryResult>() {
        @Override
        public PoiCategoryResult createFromParcel(Parcel in) {
            return new PoiCategoryResult(in);
        }

        @Override
        public PoiCategoryResult[] newArray(int size) {
            return new PoiCategoryResult[size];
        }
    };

    public PoiCategoryResult(Parcel in) {
        super(in);
        total = in.readInt();
        // Rebuilds each element through PoiCategoryInfo.CREATOR; a null list comes back null.
        poiCategoryInfos = in.createTypedArrayList(PoiCategoryInfo.CREATOR);
    }
}
