// Stand-in for the map SDK's Facet: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.search;

public class Facet {
}
