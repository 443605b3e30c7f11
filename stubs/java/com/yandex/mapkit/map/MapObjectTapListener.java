// Stand-in for the map SDK's MapObjectTapListener: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public interface MapObjectTapListener {
    boolean onMapObjectTap(MapObject mapObject, Point point);
}
