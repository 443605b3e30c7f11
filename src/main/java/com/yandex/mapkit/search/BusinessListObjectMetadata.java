/*
 * Wraps a native object that holds a list of businesses. The public list constructor builds the
 * native object through init and caches the list, so the getter never calls native code. When the
 * object instead gets its handle from the private constructor or from serialize, getBusinessList
 * asks native code once and caches the answer. serialize moves the whole object as one native byte
 * buffer. The nested Business value class is serialized field by field instead.
 */
package com.yandex.mapkit.search;

import com.yandex.runtime.NativeObject;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

import java.nio.ByteBuffer;
import java.util.List;

public final class BusinessListObjectMetadata implements Serializable {
    /**
     * False means businessList holds no value yet and must be fetched from nativeObject on first
     * access.
     */
    private boolean businessList__is_initialized = false;
    private NativeObject nativeObject;

    private List<Business> businessList;

    /**
     * @param businessList
     * @throws IllegalArgumentException if businessList is null
     */
    public BusinessListObjectMetadata(List<Business> businessList) {
        if (businessList == null) {
            throw new IllegalArgumentException("Required field \"businessList\" cannot be null");
        }
        // The native object is built first. The Java copy and its flag are stored afterwards, so
        // the getter returns the caller's list without a native round trip.
        this.nativeObject = init(businessList);
        this.businessList = businessList;
        businessList__is_initialized = true;
    }

    /**
     * Leaves nativeObject null and the flag false; a reading serialize call supplies the handle.
     */
    public BusinessListObjectMetadata() {
    }

    private BusinessListObjectMetadata(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    /**
     * Synchronized so that two threads making the first call cannot both fetch from native and
     * overwrite each other's cached list.
     */
    public synchronized List<Business> getBusinessList() {
        if (!businessList__is_initialized) {
            businessList = getBusinessList__Native();
            businessList__is_initialized = true;
        }
        return businessList;
    }

    public static final class Business implements Serializable {
        private String id;
        private String name;

        /**
         * @param id
         * @param name
         * @throws IllegalArgumentException if id is null
         * @throws IllegalArgumentException if name is null
         */
        public Business(String id,String name) {
            if (id == null) {
                throw new IllegalArgumentException("Required field \"id\" cannot be null");
            }
            if (name == null) {
                throw new IllegalArgumentException("Required field \"name\" cannot be null");
            }
            this.id = id;
            this.name = name;
        }

        public Business() {
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public void serialize(Archive archive) {
            // Assigning the result of archive.add lets this one method serve both reading and
            // writing, as the reader branch of the outer serialize shows.
            id = archive.add(id, false);
            name = archive.add(name, false);
        }

        public static String getNativeName() {
            return "yandex::maps::mapkit::search::BusinessListObjectMetadata::Business";
        }
    }

    @Override
    public void serialize(Archive archive) {
        // Reading takes one buffer and rebuilds the native handle from it; the cache flag is not
        // reset here.
        if (archive.isReader()) {
            ByteBuffer buffer = null;
            buffer = archive.add(buffer);
            nativeObject = loadNative(buffer);
        } else {
            ByteBuffer.allocateDirect(10);
            // Writing sends only the native object's own saved bytes, not the Java-side cached
            // list.
            archive.add(saveNative());
        }
    }

    public static String getNativeName() {
        return "yandex::maps::mapkit::search::BusinessListObjectMetadata";
    }

    private native List<Business> getBusinessList__Native();
    private native NativeObject init(List<Business> businessList);
    private static native NativeObject loadNative(ByteBuffer buffer);
    private native ByteBuffer saveNative();
}
