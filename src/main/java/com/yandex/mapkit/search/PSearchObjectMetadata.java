package com.yandex.mapkit.search;

import com.yandex.mapkit.LocalizedValue;
import com.yandex.runtime.NativeObject;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

import java.nio.ByteBuffer;

/**
 * Wraps native metadata with four values: name, address, category and a LocalizedValue distance.
 * The public constructor passes all four to init and caches them. An object whose handle comes
 * from the private constructor or from serialize loads each value from native code on its first
 * getter call. serialize moves the native object as one byte buffer.
 */
public final class PSearchObjectMetadata implements Serializable {
    /**
     * Each flag records whether its field already holds the value; false means the getter must ask
     * nativeObject.
     */
    private boolean name__is_initialized = false;
    private boolean address__is_initialized = false;
    private boolean category__is_initialized = false;
    private boolean distance__is_initialized = false;
    private NativeObject nativeObject;

    private String name;
    private String address;
    private String category;
    private LocalizedValue distance;

    /**
     * Unlike the sibling metadata classes, nothing here is checked for null, so any argument may
     * be null and is cached as given.
     */
    public PSearchObjectMetadata(String name,String address,String category,LocalizedValue distance) {
        this.nativeObject = init(name,address,category,distance);
        this.name = name;
        name__is_initialized = true;
        this.address = address;
        address__is_initialized = true;
        this.category = category;
        category__is_initialized = true;
        this.distance = distance;
        distance__is_initialized = true;
    }

    /**
     * Starts with no native handle; a reading serialize call provides it.
     */
    public PSearchObjectMetadata() {
    }

    private PSearchObjectMetadata(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    /**
     * Synchronized so that the check, the native fetch and the flag update happen as one step per
     * object.
     */
    public synchronized String getName() {
        if (!name__is_initialized) {
            name = getName__Native();
            name__is_initialized = true;
        }
        return name;
    }

    /**
     * Address
     */
    public synchronized String getAddress() {
        // After the first call the flag stays true, so a null returned by native code is cached
        // and never fetched again.
        if (!address__is_initialized) {
            address = getAddress__Native();
            address__is_initialized = true;
        }
        return address;
    }

    public synchronized String getCategory() {
        if (!category__is_initialized) {
            category = getCategory__Native();
            category__is_initialized = true;
        }
        return category;
    }

    /**
     * Fetched once and then returned as the same reference on later calls.
     */
    public synchronized LocalizedValue getDistance() {
        if (!distance__is_initialized) {
            distance = getDistance__Native();
            distance__is_initialized = true;
        }
        return distance;
    }

    @Override
    public void serialize(Archive archive) {
        // Reading replaces nativeObject with one rebuilt from the archived buffer; writing stores
        // the buffer that saveNative produces.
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
        return "yandex::maps::mapkit::search::PSearchObjectMetadata";
    }

    private native String getAddress__Native();
    private native String getCategory__Native();
    private native LocalizedValue getDistance__Native();
    private native String getName__Native();
    private native NativeObject init(String name,String address,String category,LocalizedValue distance);
    private static native NativeObject loadNative(ByteBuffer buffer);
    private native ByteBuffer saveNative();
}
