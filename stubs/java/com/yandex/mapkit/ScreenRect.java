// Stand-in for the map SDK's ScreenRect: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit;

public class ScreenRect {
    private final ScreenPoint topLeft;
    private final ScreenPoint bottomRight;

    public ScreenRect(ScreenPoint topLeft, ScreenPoint bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }
}
