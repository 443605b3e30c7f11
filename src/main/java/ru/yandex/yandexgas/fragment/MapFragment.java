/*
 * Shows gas stations on a MapKit map, reloads them for the visible area, and slides up a detail
 * panel for a tapped station. Camera gestures debounce a viewport reload through handler. refresh,
 * cancelRefresh and showNearest share the refreshing, refreshingCanceled and refreshAgain flags,
 * so a stale result is dropped and a reload asked for mid-request runs afterwards. fillItems
 * redraws the station and cluster pins in one collection, while the user marker lives in another.
 * Station taps fill the panel and animate it through MapAnimation, and a refresh runs when that
 * animation ends. onResume subscribes to location updates and the share broadcast, onPause undoes
 * both, and the first location fix centers the camera and loads the nearest stations.
 */
package ru.yandex.yandexgas.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.location.Location;
import com.yandex.mapkit.location.LocationListener;
import com.yandex.mapkit.location.LocationManager;
import com.yandex.mapkit.location.LocationStatus;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.runtime.image.ImageProvider;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.activity.MainActivity;
import ru.yandex.yandexgas.api.model.Cluster;
import ru.yandex.yandexgas.api.model.GasStation;
import ru.yandex.yandexgas.api.model.GasStationItem;
import ru.yandex.yandexgas.api.model.GasStationsResponse;
import ru.yandex.yandexgas.api.util.OnCompletedListener;
import ru.yandex.yandexgas.application.YandexGasApplication;
import ru.yandex.yandexgas.application.YandexGasSettings;
import ru.yandex.yandexgas.util.GeoUtil;

/**
 * Фрагмент с картой.
 */
public class MapFragment extends BaseFragment {

    public static final String TAG = MapFragment.class.getSimpleName();
    /**
     * Z-index values. fillItems uses the two cluster values, so online clusters draw above offline
     * ones. Station pins and the user marker use 12f instead.
     */
    public static final byte PRIORITY_CLUSTER_OFFLINE = 2;
    public static final byte PRIORITY_GAS_STATION_OFFLINE = 4;
    public static final byte PRIORITY_CLUSTER = 6;
    public static final byte PRIORITY_GAS_STATION = 8;
    public static final byte PRIORITY_SELECTED = 10;

    @Bind(R.id.map)
    MapView map;

    @Bind(R.id.gas_station_layout)
    View gasStationLayout;
    @Bind(R.id.name_text)
    TextView gasStationNameText;
    @Bind(R.id.address_text)
    TextView gasStationAddressText;
    @Bind(R.id.distance_text)
    TextView gasStationDistanceText;
    @Bind(R.id.items_text)
    TextView gasStationItemsText;
    @Bind(R.id.disconnected_text)
    TextView gasStationDisconnectedText;
    @Bind(R.id.purchase_button)
    Button purchaseButton;
    @Bind(R.id.mastercard_share_text)
    TextView mastercardShareText;
    @Bind(R.id.mastercard_share_layout) View mastercardShareLayout;
    /**
     * Configured in onCreateView with a space as grouping separator, so 12345 liters prints as "12
     * 345".
     */
    private DecimalFormat mastercardLitersFormat;

    /**
     * Non-null exactly while the detail panel shows a station. fillItems copies its id into
     * selectedId to paint that pin red.
     */
    private GasStation selectedGasStation;
    private Integer selectedId;

    private android.view.animation.Animation showLayoutAnim;
    private android.view.animation.Animation hideAnimation;

    /**
     * Decoded once in onCreateView. getClusterBitmap copies one of these for every cluster, so the
     * originals are never drawn on.
     */
    private Bitmap clusterBitmap;
    private Bitmap offlineClusterBitmap;
    @Bind(R.id.img_network_logo)
    ImageView imgNetworkLogo;

    /**
     * Set in onCreateView and cleared by the first handled location update. Only that update moves
     * the camera and loads nearest stations.
     */
    private boolean waitingForLocation;
    private Location myLocation;
    private PlacemarkMapObject userLocationMarker;

    /**
     * The static collection holds the user marker. The dynamic one is cleared on every fillItems,
     * so pins can be replaced without losing the marker.
     */
    private MapObjectCollection staticMapObjectCollection;
    private MapObjectCollection dynamicMapObjectCollection;

    private Handler handler;
    /**
     * API language code chosen in onResume and sent with every station request.
     */
    private String lang;

    /**
     * refreshing prevents overlapping requests. refreshingCanceled drops a response when a gesture
     * started after its request. refreshAgain drops it when refresh() ran while it was pending, and
     * refreshes once more when it returns.
     */
    private boolean refreshing = false;
    private boolean refreshingCanceled = false;
    private boolean refreshAgain = false;

    private LocationManager locationManager;

    /**
     * The pending debounced reload. Each gesture frame removes it and posts a new one.
     */
    private Runnable currentRunnable;

    /**
     * Registered only between onResume and onPause. It redraws the share text when MainActivity
     * broadcasts an update.
     */
    private BroadcastReceiver updateMastercardShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI();
        }
    };

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationUpdated(Location location) {
            // Every fix is stored for the distance text and the my-location button. Only the first
            // fix after view creation recenters the camera.
            MapFragment.this.myLocation = location;
            if (waitingForLocation) {
                // Keeps the current zoom, azimuth and tilt and replaces only the target point.
                CameraPosition cameraPos = new CameraPosition(myLocation.getPosition(),
                        map.getMap().getCameraPosition().getZoom(),
                        map.getMap().getCameraPosition().getAzimuth(),
                        map.getMap().getCameraPosition().getTilt());
                map.getMap().move(cameraPos, new Animation(Animation.Type.STEP, 0.05f), null);

                // The marker is created on the first handled fix. Later fixes skip this block, so
                // the marker stays at that first position.
                if (userLocationMarker == null) {
                    userLocationMarker = staticMapObjectCollection.addPlacemark(location.getPosition());
                    userLocationMarker.setIcon(ImageProvider.fromResource(getActivity(), R.drawable.ymk_user_location_lbs));
                    userLocationMarker.setZIndex(12f);
                } else {
                    userLocationMarker.setGeometry(location.getPosition());
                }

                showNearest(myLocation.getPosition());

                waitingForLocation = false;
            }
        }

        @Override
        public void onLocationStatusUpdated(LocationStatus locationStatus) {
        }
    };

    private CameraListener camListener = new CameraListener() {
        @Override
        public void onCameraPositionChanged(final Map map, CameraPosition cameraPosition, CameraUpdateSource cameraUpdateSource) {
            // Only user gestures schedule a reload here. Camera moves made by code, such as the
            // zoom buttons, do not.
            if (cameraUpdateSource == CameraUpdateSource.GESTURES) {
                if (currentRunnable != null) {
                    handler.removeCallbacks(currentRunnable);
                }
                // Any request already out was sent for the old region, so its result is marked to
                // be dropped.
                cancelRefresh();
                currentRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        YandexGasApplication.getSettings().setLastPoint(map.getCameraPosition().getTarget(), map.getCameraPosition().getZoom());
                    }
                };
                // Each frame restarts a 100 ms timer, so the reload and saved position follow only
                // the last frame of a drag. The saved point and zoom are restored in onCreateView.
                handler.postDelayed(currentRunnable, 100);
            }
        }
    };

    private MapObjectTapListener mapObjectListener = new MapObjectTapListener() {
        @Override
        public boolean onMapObjectTap(MapObject mapObject, Point point) {
            boolean handled = false;
            final Object userData = mapObject.getUserData();

            // Cluster placemarks carry a Cluster as user data and use clusterTapListener, so this
            // listener only acts on station pins while the fragment is attached.
            if (isAdded() && (mapObject instanceof PlacemarkMapObject) && (userData instanceof GasStation)) {
                onMapClick((GasStation) userData, point);
                handled = true;
            }
            return handled;
        }
    };

    private MapObjectTapListener clusterTapListener = new MapObjectTapListener() {
        @Override
        public boolean onMapObjectTap(final MapObject mapObject, Point point) {
            final Object userData = mapObject.getUserData();

            if (userData instanceof Cluster) {
                final Cluster cluster = ((Cluster) userData);
                // The one-argument MapAnimation only moves the camera and zooms in. It does not
                // resize the panel, and a refresh follows when it ends. The tap is always reported
                // as handled.
                map.startAnimation(createMapAnimation(new Point(cluster.lat, cluster.lon)));
            }
            return true;
        }
    };

    private InputListener inputListener = new InputListener() {
        @Override
        public void onMapTap(Map map, Point point) {
            // A tap on the map closes an open detail panel.
            hideGasStationLayout();
        }

        @Override
        public void onMapLongTap(Map map, Point point) {

        }
    };

    /**
     * The selection is cleared before the animation starts, so the refresh at animation end draws
     * the former pin in its normal color. The panel shrinks from its current height down to 1
     * pixel.
     */
    private void hideGasStationLayout() {
        if (selectedGasStation != null) {
            selectedGasStation = null;
            selectedId = null;
            hideAnimation = createMapAnimation(1f, null);
            gasStationLayout.startAnimation(hideAnimation);
        }
    }

    /**
     * Returns true only when no panel is open. Otherwise it closes the panel and returns false, so
     * the back press is consumed.
     */
    public boolean allowBackPressed() {
        boolean result = false;
        if (selectedGasStation == null) {
            result = true;
        }
        else {
            hideGasStationLayout();
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map, container, false);
        setActivityTitle(getString(R.string.gas_stations));
        ButterKnife.bind(this, v);

        final String apiKey = "YOUR_MAPKIT_API_KEY";
        String uniqueId = YandexGasApplication.getInstance().getUniqueId();
        MapKitFactory.getInstance().initialize(apiKey, uniqueId);

        // The grey cluster bitmap is used for clusters without online points.
        clusterBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ya_pin_cl);
        offlineClusterBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ya_pin_cl_gray);


        handler = new Handler();
        map.getMap().addCameraListener(camListener);
        map.getMap().addInputListener(inputListener);

        // Two child collections let fillItems clear station and cluster pins without touching the
        // user marker.
        staticMapObjectCollection = map.getMap().getMapObjects().addCollection();
        dynamicMapObjectCollection = map.getMap().getMapObjects().addCollection();

        CameraPosition cameraPosition;

        YandexGasSettings settings = YandexGasApplication.getSettings();
        // Restores the camera saved after the last gesture reload. Without one, it falls back to a
        // fixed point at zoom 12.
        if (settings.hasLastPoint()) {
            cameraPosition = new CameraPosition(settings.getLastPoint(), settings.getLastPointZoom(), 0, 0);
        }
        else {
            cameraPosition = new CameraPosition(new Point(50.4505, 30.523), 12, 0, 0);
        }
        map.getMap().move(cameraPosition, new Animation(Animation.Type.STEP, 0.5f), null);

        // Makes the next location update recenter the camera and show the nearest stations.
        waitingForLocation = true;

        mastercardLitersFormat = new DecimalFormat();
        DecimalFormatSymbols symbols = mastercardLitersFormat.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        mastercardLitersFormat.setDecimalFormatSymbols(symbols);

        return v;
    }

    /**
     * Builds the panel animation, which resizes gasStationLayout from its current height to
     * destHeight. At start, the map focus rect shrinks to the area above the final panel height,
     * so the camera target centers in the visible part. For example, a 1000 px map and a 300 px
     * panel give a focus rect from 0 to 700.
     */
    private android.view.animation.Animation createMapAnimation(final float destHeight, final Point destPoint) {
        final MapAnimation animation = new MapAnimation(gasStationLayout, gasStationLayout.getHeight(), destHeight, destPoint);
        animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                ScreenPoint topLeft = new ScreenPoint(0, 0);
                ScreenPoint bottomRight = new ScreenPoint(map.getWidth(), map.getHeight() - destHeight);
                map.setFocusRect(new ScreenRect(topLeft, bottomRight));
                // In this overload, MapAnimation sets destinationZoom equal to initialZoom, so the
                // else branch runs and only the center changes. When destPoint is null, the camera
                // does not move.
                if (destPoint != null && animation instanceof MapAnimation) {
                    final MapAnimation localAnim = (MapAnimation)animation;
                    CameraPosition cameraPos = null;
                    if (localAnim.destinationZoom > localAnim.initialZoom) {
                        cameraPos = new CameraPosition(destPoint, localAnim.destinationZoom, map.getMap().getCameraPosition().getAzimuth(),
                                                                                             map.getMap().getCameraPosition().getTilt());
                        // getDuration is in milliseconds and MapKit takes seconds, so the camera
                        // glide lasts exactly as long as the panel animation.
                        map.getMap().move(cameraPos, new Animation(Animation.Type.SMOOTH, localAnim.getDuration() / 1000f), null);
                    } else {
                        cameraPos = new CameraPosition(destPoint, map.getMap().getCameraPosition().getZoom(), map.getMap().getCameraPosition().getAzimuth(),
                                map.getMap().getCameraPosition().getTilt());
                        map.getMap().move(cameraPos, new Animation(Animation.Type.SMOOTH, localAnim.getDuration() / 1000f), null);
                    }
                }
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                // Reloads stations once the panel has settled, so fillItems repaints the pin
                // colors for the new selection.
                refresh();
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
        return animation;
    }

    /**
     * Builds the camera-only animation used for cluster taps. The focus rect keeps the panel's
     * current height, and the move zooms in when destinationZoom exceeds the current zoom.
     */
    private android.view.animation.Animation createMapAnimation(final Point destPoint) {
        final MapAnimation animation = new MapAnimation(destPoint);
        animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                ScreenPoint topLeft = new ScreenPoint(0, 0);
                ScreenPoint bottomRight = new ScreenPoint(map.getWidth(), map.getHeight() - gasStationLayout.getHeight());
                map.setFocusRect(new ScreenRect(topLeft, bottomRight));
                if (destPoint != null && animation instanceof MapAnimation) {
                    final MapAnimation localAnim = (MapAnimation)animation;
                    CameraPosition cameraPos = null;
                    if (localAnim.destinationZoom > localAnim.initialZoom) {
                        cameraPos = new CameraPosition(destPoint, localAnim.destinationZoom, map.getMap().getCameraPosition().getAzimuth(),
                                                                                             map.getMap().getCameraPosition().getTilt());
                        map.getMap().move(cameraPos, new Animation(Animation.Type.SMOOTH, localAnim.getDuration() / 1000f), null);
                    } else {
                        cameraPos = new CameraPosition(destPoint, map.getMap().getCameraPosition().getZoom(), map.getMap().getCameraPosition().getAzimuth(),
                                                                                             map.getMap().getCameraPosition().getTilt());
                        map.getMap().move(cameraPos, new Animation(Animation.Type.SMOOTH, localAnim.getDuration() / 1000f), null);
                    }
                }
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                refresh();
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
        return animation;
    }

    /**
     * point is not used. The panel is centered on the station's own coordinates.
     */
    private void onMapClick(GasStation gasStation, Point point) {
        this.selectedGasStation = gasStation;

        final Point target = new Point(gasStation.lat, gasStation.lon);
        gasStationNameText.setText(gasStation.name);
        gasStationAddressText.setText(gasStation.address);
        // Without a known location the distance text is not set and keeps whatever it showed
        // before.
        if (myLocation != null) {
            double distance = GeoUtil.distance(myLocation.getPosition(), target);
            final String distStr;
            // 850.7 m shows as "850" meters. 2345 m shows as "2.3" km, since #.# keeps one
            // decimal. 12800 m shows as "12" km, with the fraction truncated.
            if (distance < 1000) {
                distStr = String.valueOf((int) distance) + " " + getString(R.string.meters);
            } else if (distance < 10000) {
                distStr = new DecimalFormat("#.#").format(distance / 1000) + " " + getString(R.string.kilometers);
            } else {
                distStr = String.valueOf((int) (distance / 1000)) + " " + getString(R.string.kilometers);
            }
            gasStationDistanceText.setText(distStr);
        }

        // Joins the item names with ", ". Null items give an empty string.
        StringBuilder items = new StringBuilder();
        if (gasStation.items != null) {
            for (GasStationItem item : gasStation.items) {
                if (items.length() > 0) {
                    items.append(", ");
                }
                items.append(item.name);
            }
        }

        imgNetworkLogo.setVisibility(View.GONE);

        gasStationItemsText.setText(items.toString());
        // Stations that are not connected show the disconnected note, and their purchase button is
        // disabled.
        gasStationDisconnectedText.setVisibility(gasStation.isConnected() ? View.GONE : View.VISIBLE);
        purchaseButton.setEnabled(gasStation.isConnected());

        // Measures at the current width with unbounded height to get the panel's full content
        // height. That height becomes the animation target.
        gasStationLayout.measure(View.MeasureSpec.EXACTLY | gasStationLayout.getWidth(), View.MeasureSpec.UNSPECIFIED);
        showLayoutAnim = createMapAnimation(gasStationLayout.getMeasuredHeight(), target);
        gasStationLayout.startAnimation(showLayoutAnim);
    }

    @OnClick(R.id.zoom_in_button)
    public void onZoomInClick() {
        // Steps one zoom level in 0.5 s. This move is not a gesture, so camListener schedules no
        // reload.
        CameraPosition pos = map.getMap().getCameraPosition();
        CameraPosition targetPos = new CameraPosition(pos.getTarget(), pos.getZoom() + 1, pos.getAzimuth(), pos.getTilt());
        map.getMap().move(targetPos, new Animation(Animation.Type.SMOOTH, 0.5f), null);
    }

    @OnClick(R.id.zoom_out_button)
    public void onZoomOutClick() {
        CameraPosition pos = map.getMap().getCameraPosition();
        CameraPosition targetPos = new CameraPosition(pos.getTarget(), pos.getZoom() - 1, pos.getAzimuth(), pos.getTilt());
        map.getMap().move(targetPos, new Animation(Animation.Type.SMOOTH, 0.5f), null);
    }

    @OnClick(R.id.my_location_map_button)
    public void onMyLocationClick() {
        // Does nothing until a fix has arrived. It moves north-up and flat at zoom 15, then loads
        // the nearest stations once the move finishes.
        if (myLocation != null) {
            CameraPosition pos = new CameraPosition(myLocation.getPosition(), 15, 0, 0);
            map.getMap().move(pos, new Animation(Animation.Type.SMOOTH, 0.5f), new Map.CameraCallback() {
                @Override
                public void onMoveFinished(boolean b) {
                    showNearest(myLocation.getPosition());
                }
            });
        }
    }

    /**
     * Only sets a flag. A request already sent still completes, and its result is dropped; if
     * refresh() runs again before it arrives, a new request follows it.
     */
    public void cancelRefresh() {
        refreshingCanceled = true;
    }

    /**
     * Issues a request only when none is pending, and always clears the cancel flag first. If an
     * earlier request is still out, this call sends nothing; that earlier response is dropped and
     * refresh() runs again when it returns.
     */
    public void refresh() {
        // Example: request A is out, a gesture cancels it, and this runs again. refreshing is
        // true, so refreshAgain becomes true and nothing is sent. When A returns, its result is
        // dropped and refresh runs with refreshAgain false, sending a request for the current
        // region.
        refreshingCanceled = false;
        refreshAgain = refreshing;
        if (!refreshing) {
            refreshing = true;
            // The region corners are captured now. The zoom is read only when the posted runnable
            // runs.
            final Point bottomLeft = map.getMap().getVisibleRegion().getBottomLeft();
            final Point topRight = map.getMap().getVisibleRegion().getTopRight();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    YandexGasApplication.getFuellingAPI().getGasStations(bottomLeft.getLatitude(), bottomLeft.getLongitude(),
                            topRight.getLatitude(), topRight.getLongitude(), (int) map.getMap().getCameraPosition().getZoom(), lang, new OnCompletedListener<GasStationsResponse>() {
                                @Override
                                public void onCompleted(GasStationsResponse gasStationsResponse) {
                                    // Cleared before refresh is called, otherwise the re-call
                                    // would just set refreshAgain again and send nothing.
                                    refreshing = false;
                                    if (refreshAgain) {
                                        refresh();
                                    } else if (!refreshingCanceled) {
                                        fillItems(gasStationsResponse);
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    // On failure nothing is redrawn, so the pins from the last
                                    // successful load stay.
                                    refreshing = false;
                                    if (refreshAgain) {
                                        refresh();
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Replaces every station and cluster placemark. The selected station keeps its red pin by id
     * match. Null lists are skipped, and so is a response that arrives after detach.
     */
    private void fillItems(GasStationsResponse gasStationsResponse) {
        // A response can arrive after the fragment detaches, when getActivity is no longer usable
        // for icons.
        if (!isAdded()) {
            return;
        }
        // Re-read from the current selection every time, so after the panel closes no pin stays
        // red.
        selectedId = null;
        if (selectedGasStation != null) {
            selectedId = selectedGasStation.id;
        }

        dynamicMapObjectCollection.clear();
        if (gasStationsResponse.sp != null) {
            for (GasStation gasStation : gasStationsResponse.sp) {
                Point point = new Point(gasStation.lat, gasStation.lon);
                PlacemarkMapObject objectMark = dynamicMapObjectCollection.addPlacemark(point);
                objectMark.setUserData(gasStation);
                if (selectedId != null && selectedId.equals(gasStation.id)) {
                    objectMark.setIcon(ImageProvider.fromResource(getActivity(), R.drawable.pin_red));
                } else {
                    if (gasStation.isConnected()) {
                        objectMark.setIcon(ImageProvider.fromResource(getActivity(), R.drawable.pin_blue));
                    } else {
                        objectMark.setIcon(ImageProvider.fromResource(getActivity(), R.drawable.pin_gray));
                    }
                }
                objectMark.setZIndex(12f);
                objectMark.setTapListener(mapObjectListener);
            }
        }

        if (gasStationsResponse.cluster != null) {
            for (Cluster cluster : gasStationsResponse.cluster) {
                Point point = new Point(cluster.lat, cluster.lon);

                // Each cluster gets its own bitmap with its size drawn on it.
                BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), getClusterBitmap(cluster.hasOnlinePoints(), cluster.size));
                PlacemarkMapObject objectMark = dynamicMapObjectCollection.addPlacemark(point);
                objectMark.setUserData(cluster);
                objectMark.setIcon(ImageProvider.fromBitmap(drawable.getBitmap()));
                // Offline clusters sit below online ones, and both sit below station pins at 12.
                objectMark.setZIndex(cluster.hasOnlinePoints() ? PRIORITY_CLUSTER : PRIORITY_CLUSTER_OFFLINE);
                objectMark.setTapListener(clusterTapListener);
            }
        }
    }

    /**
     * Draws count centered on a mutable copy of the cluster pin. y is the vertical center minus
     * half of (descent + ascent). For example, with height 100, ascent -30 and descent 8, the
     * baseline is 50 + 11 = 61, which centers the digits.
     */
    private Bitmap getClusterBitmap(boolean hasOnline, int count) {
        Bitmap bitmap;
        if (hasOnline) {
            bitmap = clusterBitmap.copy(clusterBitmap.getConfig(), true);
        } else {
            bitmap = offlineClusterBitmap.copy(clusterBitmap.getConfig(), true);
        }
        Canvas c = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(getActivity().getResources().getDimension(R.dimen.cluster_text_size));
        paint.setColor(getActivity().getResources().getColor(R.color.primary_text));
        paint.setTextAlign(Paint.Align.CENTER);

        float x = c.getWidth() / 2;
        float y = (c.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2);

        c.drawText(String.valueOf(count), x, y, paint);
        return bitmap;
    }

    /**
     * Sets refreshing so that viewport refreshes send nothing while this loads. The cancel flag is
     * not checked, so this result is always drawn; a refresh asked for meanwhile runs after it.
     */
    public void showNearest(Point myLocation) {
        refreshing = true;
        // Unlike refresh, this request is built from a single point, 20 and lang rather than a
        // visible rectangle.
        YandexGasApplication.getFuellingAPI().getGasStations(myLocation.getLatitude(), myLocation.getLongitude(), 20, lang, new OnCompletedListener<GasStationsResponse>() {
            @Override
            public void onCompleted(GasStationsResponse gasStationsResponse) {
                refreshing = false;
                fillItems(gasStationsResponse);
                // The nearest set is drawn first. A viewport refresh asked for meanwhile then runs
                // and replaces it.
                if (refreshAgain) {
                    refresh();
                }
            }

            @Override
            public void onFailed() {
                refreshing = false;
                if (refreshAgain) {
                    refresh();
                }
            }
        });
    }

    @OnClick(R.id.purchase_button)
    public void onPurchaseClick() {
        ((MainActivity)getActivity()).onPurchaseClick(selectedGasStation);
    }

    @OnClick(R.id.complain_text)
    public void onComplainClick() {
        ((MainActivity)getActivity()).onComplainClick(selectedGasStation);
    }

    /**
     * The share block is hidden for 0 or fewer liters. Otherwise the plural form is chosen by the
     * count and the number uses the space-grouped format.
     */
    private void updateUI() {
        int liters = YandexGasApplication.getSettings().getMastercardShareLiters();
        mastercardShareLayout.setVisibility(liters > 0 ? View.VISIBLE : View.GONE);
        if (liters > 0) {
            mastercardShareText.setText(getResources().getQuantityString(R.plurals.mastercard_share_liters, liters, mastercardLitersFormat.format(liters)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
        // The receiver is unregistered in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateMastercardShareReceiver, new IntentFilter(MainActivity.INTENT_MASTERCARD_SHARE_UPDATE));

        // A new LocationManager is created on every resume, and onPause unsubscribes the listener
        // from it.
        locationManager = MapKitFactory.getInstance().createLocationManager();
        locationManager.subscribeForLocationUpdates(0, TimeUnit.SECONDS.toMillis(5), 0, locationListener);

        // Язык запросов к API по языку системы
        String localeLang = Locale.getDefault().getLanguage();
        // The system code "uk" is sent as "ua". Any language other than ru or uk falls back to
        // "en".
        switch (localeLang) {
            case "ru":
                lang = "ru";
                break;
            case "uk":
                lang = "ua";
                break;
            default:
                lang = "en";
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateMastercardShareReceiver);
        // Stops updates while paused. locationManager is always set here, since onResume runs
        // before onPause.
        locationManager.unsubscribe(locationListener);
    }

    /**
     * A view Animation with two uses. With a view, it interpolates that view's height each frame.
     * With no view, applyTransformation does nothing and the animation only drives the camera
     * move, which the listeners in createMapAnimation start from initialZoom and destinationZoom.
     */
    private class MapAnimation extends android.view.animation.Animation {

        private final View view;
        private final float initialHeight;
        private final float targetHeight;
        private final float initialZoom;
        private final float destinationZoom;
        private final Point destinationPoint;
        private final Point initialPoint;

        /**
         * Конструктор для перехода камеры к точке без изменения высоты плашки.
         *
         * @param moveToPoint Конечная точка, к которой будет происходить переход
         */
        public MapAnimation(final Point moveToPoint) {
            view = null;
            initialHeight = -1;
            targetHeight = -1;
            destinationPoint = moveToPoint;
            initialPoint = map.getMap().getCameraPosition().getTarget();
            initialZoom = map.getMap().getCameraPosition().getZoom();
            // Zooms in by one level, capped at map_animation_zoom. If the cap is 14, zoom 10 goes
            // to 11. Zoom 15 gives min(16, 14) = 14, which is not greater than 15, so the listener
            // keeps zoom 15.
            destinationZoom = Math.min(initialZoom + 1, getResources().getInteger(R.integer.map_animation_zoom));
            setDuration(getResources().getInteger(R.integer.map_animation_duration));
            ScreenPoint topLeft = new ScreenPoint(0f, 0f);
            ScreenPoint bottomRight = new ScreenPoint(1f, 0.5f);
            ScreenRect focusRect = new ScreenRect(topLeft, bottomRight);
            // onAnimationStart replaces this focus rect with one sized from the map view.
            map.setFocusRect(focusRect);
        }

        public MapAnimation(final View view, final float initialHeight, final float targetHeight, final Point moveToPoint) {
            this.view = view;
            this.initialHeight = initialHeight;
            this.targetHeight = targetHeight;
            destinationPoint = moveToPoint;
            initialPoint = map.getMap().getCameraPosition().getTarget();
            initialZoom = map.getMap().getCameraPosition().getZoom();
            // Equal zooms make the start listener keep the current zoom and pan only.
            destinationZoom = initialZoom;
            setDuration(getResources().getInteger(R.integer.map_animation_duration));
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (view != null) {
                // Linear height interpolation. Growing from 1 to 300 px gives (int)(1 + 299 × 0.5)
                // = 150 at the halfway point. requestLayout applies the new height on the next
                // layout pass.
                view.getLayoutParams().height = (int) (initialHeight + (targetHeight - initialHeight) * interpolatedTime);
                view.requestLayout();
            }
        }
    }
}
