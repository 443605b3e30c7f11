/*
 * Holds a history entry's text and highlight as plain Java fields, with no native handle;
 * serialize reads or writes both fields through the archive.
 */
package com.yandex.mapkit.suggest;

import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

public final class HistoryItem implements Serializable {
    /**
     * Both arguments are required; the no-arg constructor below leaves them null for serialize to
     * fill.
     */
    public HistoryItem(String text, Highlight highlight) {
        if (text == null) {
            throw new IllegalArgumentException("Required field \"text\" cannot be null");
        }

        if (highlight == null) {
            throw new IllegalArgumentException("Required field \"highlight\" cannot be null");
        }

        this.text = text;
        this.highlight = highlight;
    }

    public HistoryItem() {
    }

    public String getText() {
        return this.text;
    }

    public Highlight getHighlight() {
        return this.highlight;
    }

    private String text;
    private Highlight highlight;

    @Override
    public void serialize(Archive archive) {
        // Each add call returns the value to keep, and assigning it back lets one method serve
        // both reading and writing.
        this.text = archive.add(this.text, false);
        this.highlight = archive.add(this.highlight, false, Highlight.class);
    }
    public static String getNativeName() {
        return "yandex::maps::mapkit::suggest::HistoryItem";
    }
}
