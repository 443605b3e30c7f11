/*
 * Checks that MapKit value classes refuse a null required field at construction, with an
 * IllegalArgumentException whose message names that field.
 */
package com.yandex.mapkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.search.House;
import com.yandex.mapkit.search.Router;
import org.junit.Test;

public class BindingsTest {

    /**
     * Passes only if make throws IllegalArgumentException with exactly this message; no exception
     * fails with the field name, and an exception of another type propagates and errors the test.
     */
    private static void assertRejected(String field, Runnable make) {
        try {
            make.run();
            fail(field);
        } catch (IllegalArgumentException e) {
            assertEquals("Required field \"" + field + "\" cannot be null", e.getMessage());
        }
    }

    /** Job 18: the value classes check their required fields before any native call. */
    @Test
    public void valueClassesCheckRequiredFields() {
        // A valid point, so each House case has exactly one null argument.
        Point point = new Point(50.45, 30.52);
        assertRejected("name", () -> new House(null, point));
        assertRejected("position", () -> new House("1", null));
        assertRejected("types", () -> new Router(null));
    }
}
