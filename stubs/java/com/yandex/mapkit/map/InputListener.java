// Stand-in for the map SDK's InputListener: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public interface InputListener {
    void onMapTap(Map map, Point point);
    void onMapLongTap(Map map, Point point);
}
