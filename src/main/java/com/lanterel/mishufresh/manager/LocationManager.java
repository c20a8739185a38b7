package com.lanterel.mishufresh.manager;

import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.event.AutoCaptureLocationEventMessage;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's location. This build has no location device: a capture answers the location given
 * as the Java system property {@code mishu.location} = "latitude,longitude[,name]" and fails when
 * it is unset or malformed. A location set with persist=true (picked by the user) is kept in the
 * preferences and comes back after a restart.
 */
public class LocationManager {

    public interface OnCaptureLocationListener {
        void onResult(boolean succeed, Location location);
    }

    private static final String PREFS = "app_config";
    private static final String KEY_CURRENT_LOCATION = "current_location";

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    private static Location sCurrentLocation;
    private static boolean sCurrentLocationLoaded;
    private static Location sLastCaptureLocation;

    /**
     * Null while no location is known.
     */
    public static synchronized Location getCurrentLocation() {
        if (sCurrentLocation == null && !sCurrentLocationLoaded) {
            sCurrentLocationLoaded = true;
            String json = SharedPreferenceManager.newInstance(PREFS).getString(KEY_CURRENT_LOCATION);
            if (!AppUtils.isEmpty(json)) {
                try {
                    sCurrentLocation = HttpRequestManager.getGson().fromJson(json, Location.class);
                } catch (Exception e) {
                    L.e(e, "读取保存的位置出错");
                }
            }
        }
        return sCurrentLocation;
    }

    public static synchronized void setCurrentLocation(Location location, boolean persist) {
        sCurrentLocation = location;
        sCurrentLocationLoaded = true;
        if (persist) {
            SharedPreferenceManager prefs = SharedPreferenceManager.newInstance(PREFS);
            if (location == null) {
                prefs.remove(KEY_CURRENT_LOCATION);
            } else {
                prefs.put(KEY_CURRENT_LOCATION, HttpRequestManager.getGson().toJson(location));
            }
        }
    }

    /**
     * The last location a capture found (null before the first).
     */
    public static synchronized Location getLastCaptureLocation() {
        return sLastCaptureLocation;
    }

    public static synchronized void setLastCaptureLocation(Location location) {
        sLastCaptureLocation = location;
    }

    /**
     * Captures once and, on success, makes the result the current and last captured location and
     * posts it as an AutoCaptureLocationEventMessage.
     */
    public static void autoCaptureLocation() {
        captureLocationOnce((succeed, location) -> {
            if (!succeed) {
                return;
            }
            setCurrentLocation(location, false);
            setLastCaptureLocation(location);
            EventBus.getDefault().post(new AutoCaptureLocationEventMessage(location));
        });
    }

    /**
     * The listener is called once, later on the main thread.
     */
    public static void captureLocationOnce(OnCaptureLocationListener listener) {
        MishuApplication.getMainHandler().post(() -> {
            Location location = readDeviceLocation();
            if (listener != null) {
                listener.onResult(location != null, location);
            }
        });
    }

    /**
     * Great-circle (haversine) distance in metres between two points given in degrees.
     */
    public static float caculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = Math.toRadians(lat2 - lat1);
        double dLambda = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (float) (EARTH_RADIUS * c);
    }

    /**
     * The location of the mishu.location setting, or null.
     */
    private static Location readDeviceLocation() {
        String setting = System.getProperty("mishu.location");
        if (AppUtils.isEmpty(setting)) {
            return null;
        }
        String[] parts = setting.split(",", 3);
        if (parts.length < 2) {
            L.e("mishu.location 格式应为 纬度,经度[,名称]: " + setting);
            return null;
        }
        try {
            double latitude = Double.parseDouble(parts[0].trim());
            double longitude = Double.parseDouble(parts[1].trim());
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                L.e("mishu.location 超出范围: " + setting);
                return null;
            }
            Location location = new Location();
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setName(parts.length > 2 ? parts[2].trim() : parts[0].trim() + "," + parts[1].trim());
            return location;
        } catch (NumberFormatException e) {
            L.e(e, "mishu.location 格式应为 纬度,经度[,名称]: " + setting);
            return null;
        }
    }
}
