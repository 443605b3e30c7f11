// Stand-in for the map SDK's ReviewSession: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.reviews;

public interface ReviewSession {
    void cancel();
    void fetchNextPage(ReviewListener listener);
    boolean hasNextPage();
    interface ReviewListener {
    }
}
