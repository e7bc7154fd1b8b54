/*
 * Describes one POI category (its id, name, three localized titles and a description) as Gson
 * fills it from JSON and as Android carries it in a Parcel. The six strings are written to the
 * parcel in a fixed order, and the Parcel constructor reads them in that same order. A new field
 * has to go in at the same position in both. Getters and setters only read and assign fields, with
 * no checks.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bramerel.map.mapxusmap.RuntimeFieldAnnotation;

public class PoiCategoryInfo implements Parcelable {

    /**
     * The JSON key id fills categoryId, so the Java name differs from the wire name.
     */
    @SerializedName("id")
    private String categoryId;
    /**
     * Without SerializedName, Gson matches this on the key category.
     */
    private String category;
    /**
     * Each title field is tagged with a RuntimeFieldAnnotation key naming the title and a language
     * tag, en here and zh-Hans and zh-Hant below.
     */
    @RuntimeFieldAnnotation("title::en")
    private String titleEn;
    @RuntimeFieldAnnotation("title::zh-Hans")
    private String titleCn;
    @RuntimeFieldAnnotation("title::zh-Hant")
    private String titleZh;
    @SerializedName("description")
    private String categoryDescription;

    public PoiCategoryInfo() {
    }


    public String getCategory() {
        return category;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getTitleCn() {
        return titleCn;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getTitleZh() {
        return titleZh;
    }


    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }


    public void setTitleCn(String titleCn) {
        this.titleCn = titleCn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public void setTitleZh(String titleZh) {
        this.titleZh = titleZh;
    }

    @Override
    public String toString() {
        return "PoiCategoryInfo{" +
                "id='" + categoryId + '\'' +
                ", category='" + category + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", titleCn='" + titleCn + '\'' +
                ", titleZh='" + titleZh + '\'' +
                ", categoryDescription='" + categoryDescription + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, categoryId first and categoryDescription last;
        // writeString accepts null, and readString returns it as null.
        dest.writeString(categoryId);
        dest.writeString(category);
        dest.writeString(titleEn);
        dest.writeString(titleCn);
        dest.writeString(titleZh);
        dest.writeString(categoryDescription);
    }

    public static final Creator<PoiCategoryInfo> CREATOR = new Creator<PoiCategoryInfo>() {
        @Override
        public PoiCategoryInfo createFromParcel(Parcel in) {
            return new PoiCategoryInfo(in);
        }

        @Override
        public PoiCategoryInfo[] newArray(int size) {
            return new PoiCategoryInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote. Because all six are strings, swapping two
     * reads, say titleEn and titleCn, would silently exchange their values with no error.
     */
    public PoiCategoryInfo(Parcel in) {
        categoryId = in.readString();
        category = in.readString();
        titleEn = in.readString();
        titleCn = in.readString();
        titleZh = in.readString();
        categoryDescription = in.readString();
    }

}
