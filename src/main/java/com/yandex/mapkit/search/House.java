package com.yandex.mapkit.search;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

/**
 * Plain value class; unlike the metadata classes, its fields live in Java and are serialized
 * directly.
 */
public final class House implements Serializable {
    private String name;
    private Point position;

    /**
     * House
     *
     * @param name
     * @throws IllegalArgumentException if name is null
     * @param position
     * @throws IllegalArgumentException if position is null
     */
    public House(String name,Point position) {
        if (name == null) {
            throw new IllegalArgumentException("Required field \"name\" cannot be null");
        }
        if (position == null) {
            throw new IllegalArgumentException("Required field \"position\" cannot be null");
        }
        this.name = name;
        this.position = position;
    }

    /**
     * The no-argument form leaves both fields null until serialize fills them from an archive.
     */
    public House() {
    }

    /**
     * House name
     *
     * @return The property value.
     */
    public String getName() {
        return name;
    }

    /**
     * House position
     *
     * @return The property value.
     */
    public Point getPosition() {
        return position;
    }

    @Override
    public void serialize(Archive archive) {
        // The order of these two calls is the archive layout; reading and writing must agree.
        name = archive.add(name, false);
        position = archive.add(position, false, Point.class);
    }

    public static String getNativeName() {
        return "yandex::maps::mapkit::search::House";
    }
}
