/*
 * Implements SuggestManager with native submit and cancel methods that act on the native object
 * held in the final handle.
 */
package com.yandex.mapkit.suggest.internal;

import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.suggest.SuggestManager;
import com.yandex.runtime.NativeObject;

public class SuggestManagerBinding implements SuggestManager {
    protected final NativeObject nativeObject;

    /**
     * The handle is set once here and never replaced, so this binding stays tied to one native
     * object.
     */
    protected SuggestManagerBinding(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    @Override
    public native void submit(String text, BoundingBox box, Point ll, SuggestListener listener);

    @Override
    public native void cancel();
}
