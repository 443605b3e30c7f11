// Stand-in for the map SDK's PlacemarkMapObject: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

/**
 * Read by its Map for drawing and tap hits. Order is the add order within the map, which breaks
 * z-index ties: the later placemark is on top.
 */
public class PlacemarkMapObject extends MapObject {
    final Map map;
    final int order;
    Point geometry;
    ImageProvider icon;
    float zIndex;
    MapObjectTapListener tapListener;

    PlacemarkMapObject(Map map, int order, Point geometry) {
        this.map = map;
        this.order = order;
        this.geometry = geometry;
    }

    public void setGeometry(Point geometry) {
        this.geometry = geometry;
        map.invalidate();
    }

    public void setIcon(ImageProvider icon) {
        this.icon = icon;
        map.invalidate();
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        map.invalidate();
    }

    public void setTapListener(MapObjectTapListener tapListener) {
        this.tapListener = tapListener;
    }
}
