// Stand-in for the map SDK's MapView: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.map.Map;

/**
 * Draws and handles touches through its Map. It also hands its application context to
 * MapKitFactory, whose location managers need one.
 */
public class MapView extends View {
    private final Map map;
    private ScreenRect focusRect;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MapKitFactory.setContext(context.getApplicationContext());
        map = new Map(this);
    }

    public Map getMap() {
        return map;
    }

    /**
     * Only kept: the stand-in map always centres the camera target in the whole view.
     */
    public void setFocusRect(ScreenRect focusRect) {
        this.focusRect = focusRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return map.onTouchEvent(event);
    }
}
