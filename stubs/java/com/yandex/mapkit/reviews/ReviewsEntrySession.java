// Stand-in for the map SDK's ReviewsEntrySession: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.reviews;

public interface ReviewsEntrySession {
    void cancel();
    void retry(EntryListener listener);
    interface EntryListener {
    }
}
