package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InfoDto implements Parcelable {

    private List<String> copyrights;
    /**
     * Kept as a boxed Integer so a missing value stays null instead of becoming 0.
     */
    private Integer took;

    public List<String> getCopyrights() {
        return copyrights;
    }

    public Integer getTook() {
        return took;
    }

    public void setCopyrights(List<String> copyrights) {
        this.copyrights = copyrights;
    }

    public void setTook(Integer took) {
        this.took = took;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.copyrights);
        dest.writeValue(this.took);
    }

    public InfoDto() {}

    public InfoDto(Parcel in) {
        this.copyrights = in.createStringArrayList();
        this.took = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<InfoDto> CREATOR = new Parcelable.Creator<InfoDto>() {
        @Override
        public InfoDto createFromParcel(Parcel source) {
            return new InfoDto(source);
        }

        @Override
        public InfoDto[] newArray(int size) {
            return new InfoDto[size];
        }
    };
}
