package com.yandex.mapkit.search;

import com.yandex.runtime.NativeObject;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Wraps native rating data: counts of ratings and reviews, an optional Float score and a required
 * list of facets. The public constructor checks facets, builds the native object through init and
 * marks all four values as cached. Objects that get their handle from the private constructor or
 * from serialize fill each value on its first getter call. Every value has its own flag, so
 * reading one field never fetches the others. serialize saves or loads the whole native object as
 * one byte buffer.
 */
public final class BusinessRatingObjectMetadata implements Serializable {
    /**
     * One flag per field; a false flag sends that getter to native code once.
     */
    private boolean ratings__is_initialized = false;
    private boolean reviews__is_initialized = false;
    private boolean score__is_initialized = false;
    private boolean facets__is_initialized = false;
    private NativeObject nativeObject;

    private int ratings;
    private int reviews;
    /**
     * A boxed Float, so null is allowed; the constructor does not check score.
     */
    private Float score;
    private List<Facet> facets;

    /**
     * @param ratings
     * @param reviews
     * @param score
     * @param facets
     * @throws IllegalArgumentException if facets is null
     */
    public BusinessRatingObjectMetadata(int ratings,int reviews,Float score,List<Facet> facets) {
        if (facets == null) {
            throw new IllegalArgumentException("Required field \"facets\" cannot be null");
        }
        // Only facets is checked, so a null score goes to init unchanged. The ints cannot be null.
        this.nativeObject = init(ratings,reviews,score,facets);
        this.ratings = ratings;
        ratings__is_initialized = true;
        this.reviews = reviews;
        reviews__is_initialized = true;
        this.score = score;
        score__is_initialized = true;
        this.facets = facets;
        facets__is_initialized = true;
    }

    /**
     * Leaves the handle null and every flag false until a reading serialize supplies the native
     * object.
     */
    public BusinessRatingObjectMetadata() {
    }

    private BusinessRatingObjectMetadata(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    /**
     * The getters are synchronized on this object, so a first fetch and its flag update happen
     * together.
     */
    public synchronized int getRatings() {
        if (!ratings__is_initialized) {
            ratings = getRatings__Native();
            ratings__is_initialized = true;
        }
        return ratings;
    }

    public synchronized int getReviews() {
        if (!reviews__is_initialized) {
            reviews = getReviews__Native();
            reviews__is_initialized = true;
        }
        return reviews;
    }

    /**
     * Returns null when the constructor was given a null score, and the cached null is never
     * fetched again because the flag is already true.
     */
    public synchronized Float getScore() {
        if (!score__is_initialized) {
            score = getScore__Native();
            score__is_initialized = true;
        }
        return score;
    }

    public synchronized List<Facet> getFacets() {
        if (!facets__is_initialized) {
            facets = getFacets__Native();
            facets__is_initialized = true;
        }
        return facets;
    }

    @Override
    public void serialize(Archive archive) {
        // Reading rebuilds nativeObject from the archived buffer. Writing stores saveNative's
        // buffer, so the cached Java fields are not written separately.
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
        return "yandex::maps::mapkit::search::BusinessRatingObjectMetadata";
    }

    private native List<Facet> getFacets__Native();
    private native int getRatings__Native();
    private native int getReviews__Native();
    private native Float getScore__Native();
    private native NativeObject init(int ratings,int reviews,Float score,List<Facet> facets);
    private static native NativeObject loadNative(ByteBuffer buffer);
    private native ByteBuffer saveNative();
}
