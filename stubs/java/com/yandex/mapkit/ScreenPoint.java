// Stand-in for the map SDK's ScreenPoint: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit;

public class ScreenPoint {
    private final float x;
    private final float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
