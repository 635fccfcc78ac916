/*
 * Tells whether location is switched on: true when either the GPS or the network provider is
 * enabled. It says nothing about permission or whether a position is available.
 */
package cn.lannonix.owl.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

    /**
     * 定位服务（GPS或网络定位）是否开启
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
