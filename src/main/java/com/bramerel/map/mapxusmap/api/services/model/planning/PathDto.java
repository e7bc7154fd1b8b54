/*
 * Holds one route found by the planner: its distance and time, a bounding box, the route geometry
 * as a LineString, and lists of indoor points, RoutePlanningPoint values and InstructionDto steps.
 * An Android Parcel carries it by writing the seven values in one fixed order, with nested objects
 * written by their own writeToParcel methods, and the Parcel constructor reads them back in that
 * same order.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.util.Arrays;
import java.util.List;

public class PathDto implements Parcelable {

    private Double distance;
    private Long time;
    private Double[] bbox;
    private LineString points;
    private List<IndoorLatLng> indoorPoints;
    private List<RoutePlanningPoint> requestPoints;
    private List<InstructionDto> instructions;

    public Double[] getBbox() {
        return bbox;
    }

    public Double getDistance() {
        return distance;
    }

    public List<IndoorLatLng> getIndoorPoints() {
        return indoorPoints;
    }

    public List<InstructionDto> getInstructions() {
        return instructions;
    }

    public LineString getPoints() {
        return points;
    }

    public List<RoutePlanningPoint> getRequestPoints() {
        return requestPoints;
    }

    public Long getTime() {
        return time;
    }

    public void setBbox(Double[] bbox) {
        this.bbox = bbox;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setIndoorPoints(List<IndoorLatLng> indoorPoints) {
        this.indoorPoints = indoorPoints;
    }

    public void setInstructions(List<InstructionDto> instructions) {
        this.instructions = instructions;
    }

    public void setPoints(LineString points) {
        this.points = points;
    }

    public void setRequestPoints(List<RoutePlanningPoint> requestPoint) {
        this.requestPoints = requestPoint;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "PathDto{" +
                "distance=" + distance +
                ", time=" + time +
                ", bbox=" + Arrays.toString(bbox) +
                ", points=" + points +
                ", indoorPoints=" + indoorPoints +
                ", requestPoint=" + requestPoints +
                ", instructions=" + instructions +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.distance);
        dest.writeValue(this.time);
        // writeArray tags each Double element, and a null bbox is recorded so it reads back as
        // null.
        dest.writeArray(bbox);
        // writeParcelable stores the class name before the LineString's own data; readParcelable
        // uses LineString's class loader to find it, and a null points value round trips as null.
        dest.writeParcelable(this.points, flags);
        dest.writeTypedList(this.indoorPoints);
        // The three typed lists follow in this order, and each is rebuilt with its element type's
        // CREATOR, so reordering either side would make the constructor decode one list's bytes as
        // another type.
        dest.writeTypedList(this.requestPoints);
        dest.writeTypedList(this.instructions);
    }

    public PathDto() {}

    public PathDto(Parcel in) {
        this.distance = (Double) in.readValue(Double.class.getClassLoader());
        this.time = (Long) in.readValue(Long.class.getClassLoader());
        // readArray returns an Object[], so copy it into a typed array
        Object[] bboxValues = in.readArray(Double[].class.getClassLoader());
        // Copying into a Double[] keeps the field's element type; stored values 1.0, 2.0, 3.0 and
        // 4.0 become a Double[] of length 4.
        this.bbox = bboxValues == null ? null
                : Arrays.copyOf(bboxValues, bboxValues.length, Double[].class);
        this.points = in.readParcelable(LineString.class.getClassLoader());
        this.indoorPoints = in.createTypedArrayList(IndoorLatLng.CREATOR);
        this.requestPoints = in.createTypedArrayList(RoutePlanningPoint.CREATOR);
        this.instructions = in.createTypedArrayList(InstructionDto.CREATOR);
    }

    public static final Parcelable.Creator<PathDto> CREATOR = new Parcelable.Creator<PathDto>() {
        @Override
        public PathDto createFromParcel(Parcel source) {
            return new PathDto(source);
        }

        @Override
        public PathDto[] newArray(int size) {
            return new PathDto[size];
        }
    };
}
