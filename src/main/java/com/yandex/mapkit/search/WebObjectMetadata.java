package com.yandex.mapkit.search;

import com.yandex.runtime.NativeObject;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Wraps native metadata for a web result with a title, a url and a list of snippet strings. The
 * public constructor requires all three to be non-null, creates the native object through init and
 * caches each value with its flag set. Objects created from a handle or by deserializing fetch
 * each field from native code on its own first getter call. serialize reads or writes the whole
 * native object as one byte buffer.
 */
public final class WebObjectMetadata implements Serializable {
    /**
     * One flag per field, so the getters load title, url and snippet separately and each only
     * once.
     */
    private boolean title__is_initialized = false;
    private boolean url__is_initialized = false;
    private boolean snippet__is_initialized = false;
    private NativeObject nativeObject;

    private String title;
    private String url;
    private List<String> snippet;

    /**
     * @param title
     * @throws IllegalArgumentException if title is null
     * @param url
     * @throws IllegalArgumentException if url is null
     * @param snippet
     * @throws IllegalArgumentException if snippet is null
     */
    public WebObjectMetadata(String title,String url,List<String> snippet) {
        // The checks run in the order title, url, snippet, so the first null one decides the
        // exception message.
        if (title == null) {
            throw new IllegalArgumentException("Required field \"title\" cannot be null");
        }
        if (url == null) {
            throw new IllegalArgumentException("Required field \"url\" cannot be null");
        }
        if (snippet == null) {
            throw new IllegalArgumentException("Required field \"snippet\" cannot be null");
        }
        // init runs only after every check passes.
        this.nativeObject = init(title,url,snippet);
        this.title = title;
        title__is_initialized = true;
        this.url = url;
        url__is_initialized = true;
        this.snippet = snippet;
        snippet__is_initialized = true;
    }

    /**
     * Leaves nativeObject null and all flags false until a reading serialize call supplies the
     * handle.
     */
    public WebObjectMetadata() {
    }

    private WebObjectMetadata(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    /**
     * Synchronized so that checking the flag, fetching from native code and setting the flag
     * happen as one step.
     */
    public synchronized String getTitle() {
        if (!title__is_initialized) {
            title = getTitle__Native();
            title__is_initialized = true;
        }
        return title;
    }

    public synchronized String getUrl() {
        if (!url__is_initialized) {
            url = getUrl__Native();
            url__is_initialized = true;
        }
        return url;
    }

    /**
     * Returns the cached list itself on every call after the first.
     */
    public synchronized List<String> getSnippet() {
        if (!snippet__is_initialized) {
            snippet = getSnippet__Native();
            snippet__is_initialized = true;
        }
        return snippet;
    }

    @Override
    public void serialize(Archive archive) {
        // Reading rebuilds nativeObject from the archived buffer; writing stores only saveNative's
        // buffer.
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
        return "yandex::maps::mapkit::search::WebObjectMetadata";
    }

    private native List<String> getSnippet__Native();
    private native String getTitle__Native();
    private native String getUrl__Native();
    private native NativeObject init(String title,String url,List<String> snippet);
    private static native NativeObject loadNative(ByteBuffer buffer);
    private native ByteBuffer saveNative();
}
