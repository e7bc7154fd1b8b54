/*
 * Wraps a list of PoiInfo together with the inherited error and status. Parceling writes the
 * SearchResult part first and the list second, and the Parcel constructor reads them back in that
 * order.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

public class PoiOrientationResult extends SearchResult implements Parcelable {

    /**
     * Reuses PoiInfo as the element type, so each element is parceled and rebuilt through
     * PoiInfo.CREATOR.
     */
    private List<PoiInfo> poiOrientationInfos;

    public PoiOrientationResult() {
    }

    public List<PoiInfo> getPoiOrientationInfos() {
        return poiOrientationInfos;
    }

    public void setPoiOrientationInfos(List<PoiInfo> poiOrientationInfos) {
        this.poiOrientationInfos = poiOrientationInfos;
    }

    @Override
    public String toString() {
        return "PoiOrientationResult{" +
                "poiOrientationInfos=" + poiOrientationInfos +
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
        // writeTypedList writes the element count, or -1 for a null list, then each element.
        dest.writeTypedList(poiOrientationInfos);
    }

    public static final Creator<PoiOrientationResult> CREATOR = new Creator<PoiOrientationResult>() {
        @Override
        public PoiOrientationResult createFromParcel(Parcel in) {
            return new PoiOrientationResult(in);
        }

        @Override
        public PoiOrientationResult[] newArray(int size) {
            return new PoiOrientationResult[size];
        }
    };

    public PoiOrientationResult(Parcel in){
        // Has to run before the list read, since the superclass data sits first in the parcel.
        super(in);
        poiOrientationInfos = in.createTypedArrayList(PoiInfo.CREATOR);
    }
}
