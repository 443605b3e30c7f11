/*
 * Declares the suggest request API: submit sends text with a bounding box and a point, and results
 * or errors arrive on the listener.
 */
package com.yandex.mapkit.suggest;

import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Point;

import java.util.List;

public interface SuggestManager {
    void submit(String text, BoundingBox box, Point ll, SuggestListener listener);
    void cancel();
    interface SuggestListener {
        void onSuggestResponse(List<Element> items);
        void onSuggestError(com.yandex.runtime.Error error);
    }
}
