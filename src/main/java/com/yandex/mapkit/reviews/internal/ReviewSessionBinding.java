/*
 * Implements ReviewSession by forwarding cancel, next-page fetching and the next-page check to
 * native methods, which act on the NativeObject handle that the constructor stores.
 */
package com.yandex.mapkit.reviews.internal;

import com.yandex.mapkit.reviews.ReviewSession;
import com.yandex.runtime.NativeObject;

public class ReviewSessionBinding implements ReviewSession {
    protected final NativeObject nativeObject;

    protected ReviewSessionBinding(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    @Override
    public native void cancel();
    @Override
    public native void fetchNextPage(ReviewListener listener);
    @Override
    public native boolean hasNextPage();
}
