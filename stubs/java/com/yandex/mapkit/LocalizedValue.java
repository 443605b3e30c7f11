// Stand-in for the map SDK's LocalizedValue: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit;

public class LocalizedValue {
}
