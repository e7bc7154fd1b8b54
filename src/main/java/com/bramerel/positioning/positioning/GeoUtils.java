/*
 * Converts between distances on the Earth's surface and coordinates in degrees. destinationPoint
 * moves from a point along a bearing, haversineDistance measures the great-circle distance between
 * two points, and metersToDegrees turns a length into degrees of arc. The first uses the
 * equatorial radius and the second the mean radius, so the two are not exact inverses.
 */
package com.bramerel.positioning.positioning;

public final class GeoUtils {
  private static final double EARTH_RADIUS_EQUATOR = 6378136.3;

  /**
   * 根据起点、距离和方位计算目标点
   *
   * @param lat     latitude
   * @param lon     longitude
   * @param dis     distance
   * @param bearing bearing，方向
   * @return 目标点 {@code {lat, lon}}
   */
  public static double[] destinationPoint(double lat, double lon,

                                          double dis, double bearing) {
    double brng = Math.toRadians(bearing);
    // 纬度
    double lat1 = Math.toRadians(lat);
    // 经度
    double lon1 = Math.toRadians(lon);
    // dis / earthR is the angular distance in radians. Example: dis 111319.49 m with bearing 0
    // from (0, 0) gives about 0.017453 rad, so the result is lat 1 and lon 0. The longitude is not
    // wrapped, so it can fall outside -180..180.
    double earthR = EARTH_RADIUS_EQUATOR;
    // sin()的参数是弧度
    double lat2 = Math.asin(Math.sin(lat1) * Math.cos(dis / earthR)
        + Math.cos(lat1) * Math.sin(dis / earthR)
        * Math.cos(brng));
    double lon2 = lon1 + Math.atan2(Math.sin(brng) * Math.sin(dis / earthR)
        * Math.cos(lat1), Math.cos(dis / earthR) - Math.sin(lat1)
        * Math.sin(lat2));

    double res[] = new double[2];
    res[0] = Math.toDegrees(lat2);
    res[1] = Math.toDegrees(lon2);
    return res;

  }

  /**
   * 计算两点之间的大圆距离（米）
   */
  public static double haversineDistance(double lat1, double lon1, double lat2,
                                         double lon2) {
    // 地球平均半径
    double earthR = 6371008.7714;
    // 转弧度
    double lat1Radian = Math.toRadians(lat1);
    double lat2Radian = Math.toRadians(lat2);

    // The sign of the difference does not matter, because it only enters through a squared sine.
    double deltaLon = Math.toRadians(lon1 - lon2);
    double deltaLat = lat1Radian - lat2Radian;

    double a =
        (Math.sin(deltaLat / 2D) * Math.sin(deltaLat / 2D))
            + (Math.cos(lat1Radian) * Math.cos(lat2Radian)
            * Math.sin(deltaLon / 2D) * Math.sin(deltaLon / 2D));

    // a stays in 0..1 for valid inputs, so asin(sqrt(a)) gives the central angle in 0..π.
    double c = 2D * Math.asin(Math.sqrt(a));
    return earthR * c;
  }

  private static final double earthCircumferenceMeter = 40030228.70437275;

  /**
   * Example: 1000 m gives 360 * 1000 / 40030228.70 ≈ 0.008993 degrees.
   */
  public static double metersToDegrees(double meters) {
    return 360.0 * meters / earthCircumferenceMeter;
  }
}
