// Stand-in for the map SDK's LocationStatus: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.location;

public enum LocationStatus {
}
