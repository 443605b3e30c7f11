/*
 * Implements HistoryManager entirely with native methods, each of which acts on the native object
 * held in the stored handle.
 */
package com.yandex.mapkit.suggest.internal;

import com.yandex.mapkit.suggest.HistoryManager;
import com.yandex.runtime.NativeObject;

public class HistoryManagerBinding implements HistoryManager {
    protected final NativeObject nativeObject;

    /**
     * Protected, so instances are created by subclasses or from native code with an existing
     * handle, which stays final for the object's lifetime.
     */
    protected HistoryManagerBinding(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    @Override
    public native void selectMatched(String text, int amount, HistoryListener listener);

    @Override
    public native void selectRecent(int amount, HistoryListener listener);

    @Override
    public native void add(String text);

    @Override
    public native void clear();

    @Override
    public native void cancel();
}
