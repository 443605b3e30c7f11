// Stand-in for the map SDK's ReviewsEntry: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.reviews;

public class ReviewsEntry {
}
