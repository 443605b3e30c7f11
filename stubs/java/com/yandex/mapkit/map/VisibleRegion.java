// Stand-in for the map SDK's VisibleRegion: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public class VisibleRegion {
    private final Point bottomLeft;
    private final Point topRight;

    VisibleRegion(Point bottomLeft, Point topRight) {
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
    }

    public Point getBottomLeft() {
        return bottomLeft;
    }

    public Point getTopRight() {
        return topRight;
    }
}
