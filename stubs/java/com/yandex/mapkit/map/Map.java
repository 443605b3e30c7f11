// Stand-in for the map SDK's Map: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A flat Web Mercator map drawn on its view: 256-pixel tiles, so the world is 256 * 2^zoom pixels
 * wide, and the camera target sits at the view's centre. Azimuth and tilt are kept but not drawn.
 */
public class Map {
    private static final int BACKGROUND_COLOR = 0xFFF2EFE9;

    private final View view;
    private final MapObjectCollection mapObjects = new MapObjectCollection(this);
    private final List<CameraListener> cameraListeners = new ArrayList<CameraListener>();
    private final List<InputListener> inputListeners = new ArrayList<InputListener>();
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 0, 0, 0);
    private int placemarkCount;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    /**
     * Stand-in internal: the map view creates its map with itself.
     */
    public Map(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves the camera at once, whatever the animation, then calls back with true.
     */
    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        setCamera(position, CameraUpdateSource.APPLICATION);
        if (callback != null) {
            callback.onMoveFinished(true);
        }
    }

    /**
     * The corners of the view's pixels at the camera's zoom, centred on the target.
     */
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(toPoint(0, view.getHeight()), toPoint(view.getWidth(), 0));
    }

    public void addCameraListener(CameraListener listener) {
        cameraListeners.add(listener);
    }

    public void addInputListener(InputListener listener) {
        inputListeners.add(listener);
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    /**
     * Stand-in internal, called by the map view's onDraw: the background, then each placemark's
     * icon centred on its point, lowest z-index first.
     */
    public void draw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        for (PlacemarkMapObject placemark : placemarksInDrawOrder()) {
            Bitmap bitmap = iconBitmap(placemark);
            if (bitmap != null) {
                float left = (float) (screenX(placemark.geometry.getLongitude()) - bitmap.getWidth() / 2.0);
                float top = (float) (screenY(placemark.geometry.getLatitude()) - bitmap.getHeight() / 2.0);
                canvas.drawBitmap(bitmap, left, top, null);
            }
        }
    }

    /**
     * Stand-in internal, called by the map view's onTouchEvent. Moving beyond the touch slop makes
     * a drag, which pans the camera by the pixel delta; an up without a drag is a tap.
     */
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    pan(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap(x, y);
                }
                break;
        }
        return true;
    }

    int nextOrder() {
        return placemarkCount++;
    }

    void invalidate() {
        view.invalidate();
    }

    private void setCamera(CameraPosition position, CameraUpdateSource source) {
        cameraPosition = position;
        for (CameraListener listener : cameraListeners) {
            listener.onCameraPositionChanged(this, position, source);
        }
        invalidate();
    }

    /**
     * Moves the map content with the finger: the new target is the point now under the centre
     * shifted back by the delta.
     */
    private void pan(float dx, float dy) {
        Point target = toPoint(view.getWidth() / 2.0 - dx, view.getHeight() / 2.0 - dy);
        setCamera(new CameraPosition(target, cameraPosition.getZoom(), cameraPosition.getAzimuth(), cameraPosition.getTilt()),
                CameraUpdateSource.GESTURES);
    }

    /**
     * The topmost placemark whose icon covers the pixel gets the tap; if there is none, or its
     * listener is missing or returns false, the input listeners get it.
     */
    private void tap(float x, float y) {
        List<PlacemarkMapObject> placemarks = placemarksInDrawOrder();
        for (int i = placemarks.size() - 1; i >= 0; i--) {
            PlacemarkMapObject placemark = placemarks.get(i);
            Bitmap bitmap = iconBitmap(placemark);
            if (bitmap != null) {
                double left = screenX(placemark.geometry.getLongitude()) - bitmap.getWidth() / 2.0;
                double top = screenY(placemark.geometry.getLatitude()) - bitmap.getHeight() / 2.0;
                if (x >= left && x < left + bitmap.getWidth() && y >= top && y < top + bitmap.getHeight()) {
                    if (placemark.tapListener != null && placemark.tapListener.onMapObjectTap(placemark, placemark.geometry)) {
                        return;
                    }
                    break;
                }
            }
        }
        Point point = toPoint(x, y);
        for (InputListener listener : inputListeners) {
            listener.onMapTap(this, point);
        }
    }

    private static Bitmap iconBitmap(PlacemarkMapObject placemark) {
        return placemark.icon == null ? null : placemark.icon.getImage();
    }

    private List<PlacemarkMapObject> placemarksInDrawOrder() {
        List<PlacemarkMapObject> placemarks = new ArrayList<PlacemarkMapObject>();
        mapObjects.collectPlacemarks(placemarks);
        Collections.sort(placemarks, new Comparator<PlacemarkMapObject>() {
            @Override
            public int compare(PlacemarkMapObject a, PlacemarkMapObject b) {
                int byZIndex = Float.compare(a.zIndex, b.zIndex);
                return byZIndex != 0 ? byZIndex : Integer.compare(a.order, b.order);
            }
        });
        return placemarks;
    }

    // Projection: screenX/screenY and toPoint are exact inverses.

    private double scale() {
        return 256 * Math.pow(2, cameraPosition.getZoom());
    }

    private static double mercX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercY(double latitude) {
        double lat = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    private double screenX(double longitude) {
        return view.getWidth() / 2.0 + (mercX(longitude) - mercX(cameraPosition.getTarget().getLongitude())) * scale();
    }

    private double screenY(double latitude) {
        return view.getHeight() / 2.0 + (mercY(latitude) - mercY(cameraPosition.getTarget().getLatitude())) * scale();
    }

    private Point toPoint(double x, double y) {
        double mx = mercX(cameraPosition.getTarget().getLongitude()) + (x - view.getWidth() / 2.0) / scale();
        double my = mercY(cameraPosition.getTarget().getLatitude()) + (y - view.getHeight() / 2.0) / scale();
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new Point(latitude, mx * 360 - 180);
    }
}
