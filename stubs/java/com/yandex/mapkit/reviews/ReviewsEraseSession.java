// Stand-in for the map SDK's ReviewsEraseSession: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.reviews;

public interface ReviewsEraseSession {
    void cancel();
    void retry(CompletionListener listener);
    interface CompletionListener {
    }
}
