/*
 * Implements ReviewsManager by passing each request straight to a native method on the stored
 * handle. erase, reviewTemplate and update take a listener and return a session for cancelling or
 * retrying that request. reviews takes only an organization id.
 */
package com.yandex.mapkit.reviews.internal;

import com.yandex.mapkit.reviews.ReviewSession;
import com.yandex.mapkit.reviews.ReviewsEntry;
import com.yandex.mapkit.reviews.ReviewsEntrySession;
import com.yandex.mapkit.reviews.ReviewsEraseSession;
import com.yandex.mapkit.reviews.ReviewsManager;
import com.yandex.runtime.NativeObject;

public class ReviewsManagerBinding implements ReviewsManager {
    protected final NativeObject nativeObject;

    protected ReviewsManagerBinding(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    @Override
    public native ReviewsEraseSession erase(
            String organizationId, ReviewsEraseSession.CompletionListener listener);
    @Override
    public native ReviewsEntrySession reviewTemplate(
            String organizationId, ReviewsEntrySession.EntryListener listener);
    /**
     * No listener is passed here; pages arrive later through fetchNextPage on the returned
     * ReviewSession, which also reports via hasNextPage whether more pages remain.
     */
    @Override
    public native ReviewSession reviews(String organizationId);
    @Override
    public native ReviewsEntrySession update(ReviewsEntry reviewEntry,
            ReviewsEntrySession.EntryListener listener);
}
