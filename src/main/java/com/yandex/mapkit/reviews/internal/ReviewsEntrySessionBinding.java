/*
 * Implements ReviewsEntrySession by forwarding cancel and retry to native methods; retry hands a
 * new EntryListener to the native session held in nativeObject.
 */
package com.yandex.mapkit.reviews.internal;

import com.yandex.mapkit.reviews.ReviewsEntrySession;
import com.yandex.runtime.NativeObject;

public class ReviewsEntrySessionBinding implements ReviewsEntrySession {
    protected final NativeObject nativeObject;

    protected ReviewsEntrySessionBinding(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    @Override
    public native void cancel();
    @Override
    public native void retry(EntryListener listener);
}
