/*
 * Static probes of device state: SDK level, active network, Wi-Fi readiness, GNSS hardware and
 * location mode as a GpsState. System services come from SystemServiceUtils.getSystemServiceSafe;
 * getActiveNetworkInfo, getWifiStatus and getGpsState treat a null service as absent. Permission
 * checks go through isPermissionDenied and SDK checks through getSdkVersion, so these steps behave
 * the same in every method. The class keeps no state, so calls may come in any order.
 */
package com.bramerel.positioning.positioning;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.bramerel.positioning.positioning.model.state.GpsState;

import java.util.List;

public class DeviceStateUtils {

    /**
     * If reading SDK_INT throws, the legacy string field Build.VERSION.SDK is parsed instead; a
     * non-numeric value there would throw NumberFormatException to the caller.
     */
    public static int getSdkVersion() {
        int sdkInt;
        try {
            sdkInt = Build.VERSION.SDK_INT;
        } catch (Throwable tr) {
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        }
        return sdkInt;
    }

    /**
     * Null when the connectivity service can't be obtained, or when the manager reports no active
     * network.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) SystemServiceUtils.getSystemServiceSafe(
                context, Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * False for a null context, a missing service or no active network; otherwise the active
     * network's own availability flag.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            NetworkInfo info = getActiveNetworkInfo(context);
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Result codes: 2 when either Wi-Fi permission is denied, 1 when there is no Wi-Fi service, 0
     * when Wi-Fi is usable, 3 when enabling it failed. The checks run in that order, so a denied
     * permission gives 2 even on a device without Wi-Fi.
     */
    public static int getWifiStatus(Context context) {
        if (isPermissionDenied(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return 2;
        }

        if (isPermissionDenied(context, Manifest.permission.CHANGE_WIFI_STATE)) {
            return 2;
        }

        final WifiManager wifiManager = (WifiManager)SystemServiceUtils.getSystemServiceSafe(context, Context.WIFI_SERVICE);

        if (wifiManager == null) {
            return 1;
        }

        boolean isWifiEnabled = wifiManager.isWifiEnabled();
        if (!isWifiEnabled) {
            // isScanAlwaysAvailable exists from API 18; there, scanning with the radio off counts
            // as enabled.
            if (getSdkVersion() >= 18) {
                isWifiEnabled = wifiManager.isScanAlwaysAvailable();
            }
        }

        // Short-circuit: setWifiEnabled(true) runs only when Wi-Fi is neither on nor scan-always,
        // and it switches the radio on as a side effect.
        if (isWifiEnabled || wifiManager.setWifiEnabled(true)) {
            return 0;
        }

        return 3;
    }

    /**
     * True only when reflection returns a nonzero hardware year; any exception leaves the year at
     * 0, which reads as no GNSS hardware.
     */
    public static boolean hasGnssHardware(Context context) {
        LocationManager locationManager = (LocationManager) SystemServiceUtils
                .getSystemServiceSafe(context, Context.LOCATION_SERVICE);
        int yearOfHardware = 0;
        try {
            yearOfHardware = ReflectionUtils.invokeIntMethod(locationManager, "getGnssYearOfHardware");
        } catch (Exception e) {
            // not support yearOfHardware method
        }
       return yearOfHardware != 0;
    }

    public static GpsState getGpsState(final Context context) {
        try {
            final LocationManager locationManager = (LocationManager)
                    SystemServiceUtils.getSystemServiceSafe(context, Context.LOCATION_SERVICE);

            if (locationManager == null) {
                return GpsState.GPS_NO_GPS_PROVIDER;
            }

            List<String> providerList = locationManager.getAllProviders();

            if ((providerList.size() == 0) || !providerList.contains(LocationManager.GPS_PROVIDER)) {
                return GpsState.GPS_NO_GPS_PROVIDER;
            }

            int sdkVersion = getSdkVersion();

            // From API 23 a denied fine or coarse location permission gives GPS_NO_GPS_PERMISSION.
            // Below API 19 there is no LOCATION_MODE setting, so only provider on or off is told
            // apart, with on reported as GPS_HIGH_ACCURACY.
            if (sdkVersion >= 23 &&
                    (isPermissionDenied(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            isPermissionDenied(context, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                return GpsState.GPS_NO_GPS_PERMISSION;
            } else if (sdkVersion < 19) {
                boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isEnabled) {
                    return GpsState.GPS_HIGH_ACCURACY;
                }
                return GpsState.GPS_OFF;
            }

            ContentResolver contentResolver = context.getContentResolver();
            int locationMode;
            // A missing setting is read as LOCATION_MODE_OFF, so it reports GPS_OFF.
            locationMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE,
                            Settings.Secure.LOCATION_MODE_OFF);

            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                return GpsState.GPS_OFF;
            } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                return GpsState.GPS_MODE_SAVING;
            } else if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                return GpsState.GPS_SENSORS_ONLY;
            }
            // High-accuracy mode and any mode value not matched above both land here.
            return GpsState.GPS_HIGH_ACCURACY;
        } catch (SecurityException e) {
            // A SecurityException from any step of the probe is reported as missing permission
            // rather than thrown.
            return GpsState.GPS_NO_GPS_PERMISSION;
        }
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        // Only PERMISSION_DENIED counts as denied; any other result returns false.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
            return true;
        }
        return false;
    }
}
