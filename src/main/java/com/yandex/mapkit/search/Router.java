/*
 * Wraps a native object holding a list of router types. Built from a Java list, it checks the list
 * for null, creates the native object through init and caches the list. Built from a handle or by
 * deserializing, it fetches the list from native code on the first getTypes call. serialize moves
 * the native object as one byte buffer.
 */
package com.yandex.mapkit.search;

import com.yandex.runtime.NativeObject;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

import java.nio.ByteBuffer;
import java.util.List;

public final class Router implements Serializable {
    private boolean types__is_initialized = false;
    private NativeObject nativeObject;

    private List<Type> types;

    /**
     * @param types
     * @throws IllegalArgumentException if types is null
     */
    public Router(List<Type> types) {
        if (types == null) {
            throw new IllegalArgumentException("Required field \"types\" cannot be null");
        }
        // The native object is created before the list is cached, so getTypes later returns the
        // caller's own list.
        this.nativeObject = init(types);
        this.types = types;
        types__is_initialized = true;
    }

    /**
     * Reordering these constants changes their ordinal values, which the trailing comments record.
     */
    public static enum Type {
        AUTO, // 0
        MASS_TRANSIT, // 1
    }

    /**
     * No handle is set; a reading serialize call supplies the native object.
     */
    public Router() {
    }

    private Router(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    /**
     * Router types
     */
    public synchronized List<Type> getTypes() {
        // The first call fetches from native code; after that the flag makes every call return the
        // cached list.
        if (!types__is_initialized) {
            types = getTypes__Native();
            types__is_initialized = true;
        }
        return types;
    }

    @Override
    public void serialize(Archive archive) {
        // Reading rebuilds the native handle from one buffer; writing stores saveNative's buffer.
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
        return "yandex::maps::mapkit::search::Router";
    }

    private native List<Type> getTypes__Native();
    private native NativeObject init(List<Type> types);
    private static native NativeObject loadNative(ByteBuffer buffer);
    private native ByteBuffer saveNative();
}
