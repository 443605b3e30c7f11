/*
 * Wraps a suggest result whose data lives in a native object. The public constructor checks its
 * arguments, builds the native object through init and keeps every value in Java fields. The
 * private constructor only stores a handle, so each field is fetched lazily. Every getter is
 * synchronized and checks a per-field flag, so it calls its native accessor at most once and then
 * caches the result. serialize replaces the handle by loading from native code, or writes out the
 * bytes that native code saves.
 */
package com.yandex.mapkit.suggest;

import com.yandex.mapkit.LocalizedValue;
import com.yandex.runtime.NativeObject;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

import java.nio.ByteBuffer;
import java.util.List;

public final class Element implements Serializable {
    public enum Type {
        TOPONYM,
        BUSINESS,
        CATEGORY,
        CHAIN
    }

    /**
     * Leaves the handle unset and every flag false; a handle can later come from serialize when
     * the archive is reading.
     */
    public Element() {
    }

    /**
     * distance is the only reference argument allowed to be null; the other four throw
     * IllegalArgumentException before init runs, so a rejected call creates no native object.
     */
    public Element(Type type, String displayText, String searchText, LocalizedValue distance, List<Highlight> highlights, boolean isPersonal) {
        if (type == null) {
            throw new IllegalArgumentException("Required field \"type\" cannot be null");
        }

        if (displayText == null) {
            throw new IllegalArgumentException("Required field \"displayText\" cannot be null");
        }

        if (searchText == null) {
            throw new IllegalArgumentException("Required field \"searchText\" cannot be null");
        }

        if (highlights == null) {
            throw new IllegalArgumentException("Required field \"highlights\" cannot be null");
        }

        // The native object is built first from the same values, and then each field is cached and
        // flagged, so getters on this instance never call back into native code.
        this.nativeObject = this.init(type, displayText, searchText, distance, highlights, isPersonal);
        this.type = type;
        this.type__is_initialized = true;
        this.displayText = displayText;
        this.displayText__is_initialized = true;
        this.searchText = searchText;
        this.searchText__is_initialized = true;
        this.distance = distance;
        this.distance__is_initialized = true;
        this.highlights = highlights;
        this.highlights__is_initialized = true;
        this.isPersonal = isPersonal;
        this.isPersonal__is_initialized = true;
    }

    private native NativeObject init(Type type, String displayText, String searchText, LocalizedValue distance, List<Highlight> highlights, boolean isPersonal);

    /**
     * Only the handle is set, so the first call to each getter reads that value from native code
     * and caches it.
     */
    private Element(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    /**
     * With the flag false, the native value is fetched and stored and the flag is set, so later
     * calls return the cached value. Being synchronized keeps two threads from both fetching, or
     * from one seeing the flag before the value.
     */
    public synchronized Type getType() {
        if (!this.type__is_initialized) {
            this.type = this.getType__Native();
            this.type__is_initialized = true;
        }

        return this.type;
    }

    private native Type getType__Native();

    public synchronized String getDisplayText() {
        if (!this.displayText__is_initialized) {
            this.displayText = this.getDisplayText__Native();
            this.displayText__is_initialized = true;
        }

        return this.displayText;
    }

    private native String getDisplayText__Native();

    public synchronized String getSearchText() {
        if (!this.searchText__is_initialized) {
            this.searchText = this.getSearchText__Native();
            this.searchText__is_initialized = true;
        }

        return this.searchText;
    }

    private native String getSearchText__Native();

    /**
     * A null distance still counts as cached once its flag is true, so native code is queried only
     * once even when it returns null.
     */
    public synchronized LocalizedValue getDistance() {
        if (!this.distance__is_initialized) {
            this.distance = this.getDistance__Native();
            this.distance__is_initialized = true;
        }

        return this.distance;
    }

    private native LocalizedValue getDistance__Native();

    public synchronized List<Highlight> getHighlights() {
        if (!this.highlights__is_initialized) {
            this.highlights = this.getHighlights__Native();
            this.highlights__is_initialized = true;
        }

        return this.highlights;
    }

    private native List<Highlight> getHighlights__Native();

    public synchronized boolean getIsPersonal() {
        if (!this.isPersonal__is_initialized) {
            this.isPersonal = this.getIsPersonal__Native();
            this.isPersonal__is_initialized = true;
        }

        return this.isPersonal;
    }

    private native boolean getIsPersonal__Native();

    /**
     * Each value field is paired with an __is_initialized flag. The flag, not a null or default
     * check, marks the cache as valid, which matters for a null distance and for isPersonal, whose
     * default false is a real value.
     */
    private Type type;
    private boolean type__is_initialized = false;
    private String displayText;
    private boolean displayText__is_initialized = false;
    private String searchText;
    private boolean searchText__is_initialized = false;
    private LocalizedValue distance;
    private boolean distance__is_initialized = false;
    private List<Highlight> highlights;
    private boolean highlights__is_initialized = false;
    private boolean isPersonal;
    private boolean isPersonal__is_initialized = false;
    private NativeObject nativeObject;

    @Override
    public void serialize(Archive archive) {
        // When reading, the buffer returned by the archive becomes a new native handle via
        // loadNative; when writing, the buffer from saveNative is added to the archive.
        if (archive.isReader()) {
            ByteBuffer buffer = null;
            this.nativeObject = this.loadNative(archive.add(buffer));
        } else {
            int dataSize = 10;
            ByteBuffer buffer = ByteBuffer.allocateDirect(dataSize);
            archive.add(this.saveNative());
        }
    }

    private static native NativeObject loadNative(ByteBuffer buffer);
    private native ByteBuffer saveNative();

    /**
     * Returns the name of the native type that this class binds to.
     */
    public static String getNativeName() {
        return "yandex::maps::mapkit::suggest::Element";
    }
}
