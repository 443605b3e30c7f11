// Stand-in for the map SDK's CameraListener: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.map;

public interface CameraListener {
    void onCameraPositionChanged(Map map, CameraPosition cameraPosition, CameraUpdateSource cameraUpdateSource);
}
