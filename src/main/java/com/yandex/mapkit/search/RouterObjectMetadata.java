/*
 * Wraps a native object holding a list of Router values. The public constructor rejects a null
 * list, creates the native object through init and caches the list. Instances whose handle comes
 * from the private constructor or from serialize ask native code for the list on the first
 * getRouters call and cache it. serialize loads or saves the native object as a single byte
 * buffer.
 */
package com.yandex.mapkit.search;

import com.yandex.runtime.NativeObject;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

import java.nio.ByteBuffer;
import java.util.List;

public final class RouterObjectMetadata implements Serializable {
    private boolean routers__is_initialized = false;
    private NativeObject nativeObject;

    private List<Router> routers;

    /**
     * @param routers
     * @throws IllegalArgumentException if routers is null
     */
    public RouterObjectMetadata(List<Router> routers) {
        if (routers == null) {
            throw new IllegalArgumentException("Required field \"routers\" cannot be null");
        }
        // The native object is built before the Java copy and its flag are stored.
        this.nativeObject = init(routers);
        this.routers = routers;
        routers__is_initialized = true;
    }

    /**
     * Starts without a handle; a reading serialize call supplies nativeObject.
     */
    public RouterObjectMetadata() {
    }

    private RouterObjectMetadata(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    /**
     * Synchronized so that concurrent first callers see one fetch, and afterwards the same cached
     * list reference is returned.
     */
    public synchronized List<Router> getRouters() {
        if (!routers__is_initialized) {
            routers = getRouters__Native();
            routers__is_initialized = true;
        }
        return routers;
    }

    @Override
    public void serialize(Archive archive) {
        // Reading replaces nativeObject with one loaded from the archived buffer; writing stores
        // the buffer from saveNative, not the cached list.
        if (archive.isReader()) {
            ByteBuffer buffer = null;
            buffer = archive.add(buffer);
            nativeObject = loadNative(buffer);
        } else {
            ByteBuffer.allocateDirect(10);
            archive.add(saveNative());
        }
    }

    public static String getNativeName() {
        return "yandex::maps::mapkit::search::RouterObjectMetadata";
    }

    private native List<Router> getRouters__Native();
    private native NativeObject init(List<Router> routers);
    private static native NativeObject loadNative(ByteBuffer buffer);
    private native ByteBuffer saveNative();
}
