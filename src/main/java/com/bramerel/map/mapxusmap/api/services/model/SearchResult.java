/*
 * Carries the status code and error message shared by service results, and parcels them as an int
 * followed by a string.
 */
package com.bramerel.map.mapxusmap.api.services.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the service results: status 0 is success, otherwise error says what went wrong.
 */
public class SearchResult implements Parcelable {
    /**
     * Java sets this to 0 by default, so a result whose status is never set reads as success.
     */
    protected int status;
    protected String error;

    public SearchResult() {
    }

    /**
     * Reads status then error, matching writeToParcel. A subclass that writes its own fields after
     * super.writeToParcel must read them after calling this constructor.
     */
    protected SearchResult(Parcel in) {
        status = in.readInt();
        error = in.readString();
    }

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(error);
    }
}
