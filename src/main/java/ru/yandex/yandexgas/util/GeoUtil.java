/*
 * Computes distances between map points on a spherical Earth.
 */
package ru.yandex.yandexgas.util;

import com.yandex.mapkit.geometry.Point;

public class GeoUtil {

    /**
     * Given in metres, so distance returns metres.
     */
    private static final double EARTH_RADIUS = 6371000;

    /**
     * Great-circle distance in metres (haversine, on a sphere of the Earth's mean radius).
     */
    public static double distance(Point from, Point to) {
        double dLat = Math.toRadians(to.getLatitude() - from.getLatitude());
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.getLatitude())) * Math.cos(Math.toRadians(to.getLatitude()))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Example: two points 0.01° of latitude apart on one meridian give dLat ≈ 0.0001745 rad
        // and about 1112 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
