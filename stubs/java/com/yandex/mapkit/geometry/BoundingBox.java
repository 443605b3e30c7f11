// Stand-in for the map SDK's BoundingBox: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.geometry;

public class BoundingBox {
}
