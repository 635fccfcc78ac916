// Stand-in for AMap AMapLocationClient: reports the last known position of Android's LocationManager once.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private volatile boolean started;

    public AMapLocationClient(Context context) { this.context = context.getApplicationContext(); }

    /**
     * Ignores the option, unlike AMap, where it sets the location mode, interval and one-shot
     * behaviour.
     */
    public void setLocationOption(AMapLocationClientOption option) {}

    public void setLocationListener(AMapLocationListener l) { listener = l; }

    /**
     * Reports only once, from Android's last known position, unlike AMap, which by default keeps
     * locating.
     */
    public void startLocation() {
        started = true;
        new Thread(() -> {
            AMapLocation result = locate();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (started && listener != null) listener.onLocationChanged(result);
            });
        }).start();
    }

    public void stopLocation() { started = false; }

    public void onDestroy() { started = false; listener = null; }

    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location loc = null;
        try {
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                if (loc == null) loc = lm.getLastKnownLocation(p);
            }
        } catch (SecurityException e) {
            loc = null;
        }
        if (loc == null) return new AMapLocation(null, 12, "缺少定位权限或没有可用的位置", "");
        String address = loc.getLatitude() + "," + loc.getLongitude();
        try {
            if (Geocoder.isPresent()) {
                List<Address> list = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) address = list.get(0).getAddressLine(0);
            }
        } catch (IOException ignored) {
        }
        return new AMapLocation(loc, 0, "success", address);
    }
}
