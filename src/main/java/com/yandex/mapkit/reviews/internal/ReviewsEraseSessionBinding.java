/*
 * Implements ReviewsEraseSession by forwarding cancel and retry to native methods; retry passes a
 * CompletionListener to the session behind the stored NativeObject handle.
 */
package com.yandex.mapkit.reviews.internal;

import com.yandex.mapkit.reviews.ReviewsEraseSession;
import com.yandex.runtime.NativeObject;

public class ReviewsEraseSessionBinding implements ReviewsEraseSession {
    protected final NativeObject nativeObject;

    protected ReviewsEraseSessionBinding(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    @Override
    public native void cancel();
    @Override
    public native void retry(CompletionListener listener);
}
