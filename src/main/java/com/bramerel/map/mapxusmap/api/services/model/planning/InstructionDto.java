/*
 * Holds one step of a planned route as the service returns it: ids of the building, venue and
 * floor, the ordinal, distance, heading, a sign code, an interval of integers, a list of indoor
 * points, text, time, type and street name. Gson fills it from JSON, using the SerializedName
 * annotations for the snake_case keys and the field names for the rest. The same thirteen values
 * go through an Android Parcel, written by writeToParcel and read by the Parcel constructor in one
 * fixed order.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.util.Arrays;
import java.util.List;

public class InstructionDto implements Parcelable {
    @SerializedName("building_id")
    private String buildingId;
    @SerializedName("venue_id")
    private String venueId;
    private String ordinal;
    /**
     * Numbers are boxed types so that a key absent from the JSON leaves the field null rather than
     * 0 or 0.0.
     */
    private Double distance;
    private Double heading;
    private Integer sign;
    private Integer[] interval;
    private List<IndoorLatLng> indoorPoints;
    private String text;
    private Long time;
    @SerializedName("floor_id")
    private String floorId;
    private String type;
    @SerializedName("street_name")
    private String streetName;

    public String getBuildingId() {
        return buildingId;
    }

    public Double getDistance() {
        return distance;
    }

    public String getFloorId() {
        return floorId;
    }

    public Double getHeading() {
        return heading;
    }

    public List<IndoorLatLng> getIndoorPoints() {
        return indoorPoints;
    }

    public Integer[] getInterval() {
        return interval;
    }

    public String getOrdinal() {
        return ordinal;
    }

    public Integer getSign() {
        return sign;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getText() {
        return text;
    }

    public Long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setHeading(Double heading) {
        this.heading = heading;
    }

    public void setIndoorPoints(List<IndoorLatLng> indoorPoints) {
        this.indoorPoints = indoorPoints;
    }

    public void setInterval(Integer[] interval) {
        this.interval = interval;
    }

    public void setOrdinal(String ordinal) {
        this.ordinal = ordinal;
    }

    public void setSign(Integer sign) {
        this.sign = sign;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the interval's elements, such as [3, 7], instead of the array's
        // identity hash.
        return "InstructionDto{" +
                "venueId='" + venueId + '\'' +
                ", ordinal='" + ordinal + '\'' +
                ", buildingId='" + buildingId + '\'' +
                ", distance=" + distance +
                ", heading=" + heading +
                ", sign=" + sign +
                ", interval=" + Arrays.toString(interval) +
                ", indoorPoints=" + indoorPoints +
                ", text='" + text + '\'' +
                ", time=" + time +
                ", floorId='" + floorId + '\'' +
                ", type='" + type + '\'' +
                ", streetName='" + streetName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.buildingId);
        dest.writeString(this.venueId);
        dest.writeString(this.ordinal);
        // distance, heading and sign go through writeValue, which tags each value's type, so nulls
        // are kept and the constructor can cast the result of readValue back to Double or Integer.
        dest.writeValue(this.distance);
        dest.writeValue(this.heading);
        dest.writeValue(this.sign);
        // writeArray writes the length and then each element with its own type tag; a null array
        // is also marked, so it reads back as null.
        dest.writeArray(interval);
        // writeTypedList writes only the element contents, so the reader must use
        // IndoorLatLng.CREATOR; a null list comes back as null.
        dest.writeTypedList(this.indoorPoints);
        dest.writeString(this.text);
        dest.writeValue(this.time);
        dest.writeString(this.floorId);
        dest.writeString(this.type);
        dest.writeString(this.streetName);
    }

    public InstructionDto() {}

    public InstructionDto(Parcel in) {
        // Reads in exactly the order writeToParcel writes: three strings, three tagged values, the
        // array, the typed list, text, time and the last three strings.
        this.buildingId = in.readString();
        this.venueId = in.readString();
        this.ordinal = in.readString();
        this.distance = (Double) in.readValue(Double.class.getClassLoader());
        this.heading = (Double) in.readValue(Double.class.getClassLoader());
        this.sign = (Integer) in.readValue(Integer.class.getClassLoader());
        // readArray returns an Object[], so copy it into a typed array
        Object[] intervalValues = in.readArray(Integer[].class.getClassLoader());
        // The copy asks for an Integer[], so an element that is not an Integer would throw
        // ArrayStoreException; two stored values 3 and 7 give a new Integer[] {3, 7}.
        this.interval = intervalValues == null ? null
                : Arrays.copyOf(intervalValues, intervalValues.length, Integer[].class);
        this.indoorPoints = in.createTypedArrayList(IndoorLatLng.CREATOR);
        this.text = in.readString();
        this.time = (Long) in.readValue(Long.class.getClassLoader());
        this.floorId = in.readString();
        this.type = in.readString();
        this.streetName = in.readString();
    }

    public static final Parcelable.Creator<InstructionDto> CREATOR = new Parcelable.Creator<InstructionDto>() {
        @Override
        public InstructionDto createFromParcel(Parcel source) {
            return new InstructionDto(source);
        }

        @Override
        public InstructionDto[] newArray(int size) {
            return new InstructionDto[size];
        }
    };
}
