// Stand-in for the map SDK's LocationListener: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.location;

public interface LocationListener {
    void onLocationUpdated(Location location);
    void onLocationStatusUpdated(LocationStatus locationStatus);
}
