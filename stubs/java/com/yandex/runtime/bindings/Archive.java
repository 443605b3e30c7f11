// Stand-in for the map SDK's Archive: written from this app's calls; the real SDK is not served.
package com.yandex.runtime.bindings;

import java.nio.ByteBuffer;

/**
 * Holds no bytes: it is never a reader, and each add returns the value passed.
 */
public class Archive {
    public boolean isReader() {
        return false;
    }

    public ByteBuffer add(ByteBuffer value) {
        return value;
    }

    public String add(String value, boolean optional) {
        return value;
    }

    public <T extends Serializable> T add(T value, boolean optional, Class<T> type) {
        return value;
    }
}
