// Stand-in for the map SDK's MapKitFactory: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit;

import android.content.Context;
import android.os.Looper;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.location.Location;
import com.yandex.mapkit.location.LocationListener;
import com.yandex.mapkit.location.LocationManager;

import java.util.HashMap;

public class MapKitFactory {
    private static MapKitFactory instance;
    private static Context context;

    public static MapKitFactory getInstance() {
        if (instance == null) {
            instance = new MapKitFactory();
        }
        return instance;
    }

    /**
     * Stand-in internal: each map view hands over its application context, which the location
     * managers use.
     */
    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    public void initialize(String apiKey, String uuid) {
        // Nothing to set up in the stand-in.
    }

    public LocationManager createLocationManager() {
        return new PlatformLocationManager(
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Passes each GPS fix from Android's location service on as a Location at its latitude and
     * longitude, on the main looper.
     */
    private static class PlatformLocationManager implements LocationManager {
        private final android.location.LocationManager locationManager;
        private final HashMap<LocationListener, android.location.LocationListener> listeners =
                new HashMap<LocationListener, android.location.LocationListener>();

        PlatformLocationManager(android.location.LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        @Override
        public void subscribeForLocationUpdates(double desiredAccuracy, long minTime, double minDistance, final LocationListener listener) {
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(android.location.Location location) {
                    listener.onLocationUpdated(new Location(new Point(location.getLatitude(), location.getLongitude())));
                }
            };
            listeners.put(listener, platformListener);
            locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, minTime, (float) minDistance,
                    platformListener, Looper.getMainLooper());
        }

        @Override
        public void unsubscribe(LocationListener listener) {
            android.location.LocationListener platformListener = listeners.remove(listener);
            if (platformListener != null) {
                locationManager.removeUpdates(platformListener);
            }
        }
    }
}
