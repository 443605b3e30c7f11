// Stand-in for the map SDK's LocationManager: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.location;

public interface LocationManager {
    void subscribeForLocationUpdates(double desiredAccuracy, long minTime, double minDistance, LocationListener listener);
    void unsubscribe(LocationListener listener);
}
