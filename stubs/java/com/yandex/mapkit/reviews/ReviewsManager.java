// Stand-in for the map SDK's ReviewsManager: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.reviews;

public interface ReviewsManager {
    ReviewsEraseSession erase(String organizationId, ReviewsEraseSession.CompletionListener listener);
    ReviewsEntrySession reviewTemplate(String organizationId, ReviewsEntrySession.EntryListener listener);
    ReviewSession reviews(String organizationId);
    ReviewsEntrySession update(ReviewsEntry reviewEntry, ReviewsEntrySession.EntryListener listener);
}
