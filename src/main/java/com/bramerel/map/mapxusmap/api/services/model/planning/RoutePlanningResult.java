/*
 * Carries the result of a route planning request: the response object plus the start and end
 * points, alongside the error and status fields inherited from SearchResult. Parceling writes the
 * parent's fields first and then the three objects, and the Parcel constructor reads them back in
 * the same order.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

public class RoutePlanningResult extends SearchResult implements Parcelable {
    /**
     * 路径规划结果
     */
    private RouteResponseDto routeResponseDto;

    /**
     * 路径规划起点
     */
    private RoutePlanningPoint fromPoint;

    /**
     * 路径规划终点
     */
    private RoutePlanningPoint toPoint;

    public RoutePlanningResult() {
    }

    public RoutePlanningPoint getFromPoint() {
        return fromPoint;
    }

    public RouteResponseDto getRouteResponseDto() {
        return routeResponseDto;
    }

    public RoutePlanningPoint getToPoint() {
        return toPoint;
    }

    public void setFromPoint(RoutePlanningPoint fromPoint) {
        this.fromPoint = fromPoint;
    }

    public void setRouteResponseDto(RouteResponseDto routeResponseDto) {
        this.routeResponseDto = routeResponseDto;
    }

    public void setToPoint(RoutePlanningPoint toPoint) {
        this.toPoint = toPoint;
    }

    @Override
    public String toString() {
        return "RoutePlanningResult{" +
                "routeResponseDto=" + routeResponseDto +
                ", fromPoint=" + fromPoint +
                ", toPoint=" + toPoint +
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
        // super.writeToParcel must run first because the constructor calls super(in) before
        // reading its own fields.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.routeResponseDto, flags);
        // fromPoint and toPoint share a type and class loader, so only their position tells them
        // apart; swapping the two writes or the two reads would swap start and end without any
        // error.
        dest.writeParcelable(this.fromPoint, flags);
        dest.writeParcelable(this.toPoint, flags);
    }

    public RoutePlanningResult(Parcel in) {
        super(in);
        // Each readParcelable returns null for a field that was null when written, so the getters
        // may return null after unparceling.
        this.routeResponseDto = in.readParcelable(RouteResponseDto.class.getClassLoader());
        this.fromPoint = in.readParcelable(RoutePlanningPoint.class.getClassLoader());
        this.toPoint = in.readParcelable(RoutePlanningPoint.class.getClassLoader());
    }

    public static final Creator<RoutePlanningResult> CREATOR = new Creator<RoutePlanningResult>() {
        @Override
        public RoutePlanningResult createFromParcel(Parcel source) {
            return new RoutePlanningResult(source);
        }

        @Override
        public RoutePlanningResult[] newArray(int size) {
            return new RoutePlanningResult[size];
        }
    };
}
