// Stand-in for the map SDK's MapObjectCollection: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class MapObjectCollection {
    private final Map map;
    private final List<PlacemarkMapObject> placemarks = new ArrayList<PlacemarkMapObject>();
    private final List<MapObjectCollection> collections = new ArrayList<MapObjectCollection>();

    MapObjectCollection(Map map) {
        this.map = map;
    }

    public PlacemarkMapObject addPlacemark(Point point) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(map, map.nextOrder(), point);
        placemarks.add(placemark);
        map.invalidate();
        return placemark;
    }

    public MapObjectCollection addCollection() {
        MapObjectCollection collection = new MapObjectCollection(map);
        collections.add(collection);
        return collection;
    }

    public void clear() {
        placemarks.clear();
        collections.clear();
        map.invalidate();
    }

    /**
     * Adds this collection's placemarks and those of its nested collections to result.
     */
    void collectPlacemarks(List<PlacemarkMapObject> result) {
        result.addAll(placemarks);
        for (MapObjectCollection collection : collections) {
            collection.collectPlacemarks(result);
        }
    }
}
