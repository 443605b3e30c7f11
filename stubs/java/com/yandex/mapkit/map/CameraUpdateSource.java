// Stand-in for the map SDK's CameraUpdateSource: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.map;

public enum CameraUpdateSource {
    GESTURES,
    APPLICATION
}
