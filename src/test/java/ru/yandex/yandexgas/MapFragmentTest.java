package ru.yandex.yandexgas;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import butterknife.internal.DebouncingOnClickListener;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.VisibleRegion;
import com.yandex.mapkit.mapview.MapView;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import ru.yandex.yandexgas.activity.MainActivity;
import ru.yandex.yandexgas.application.YandexGasApplication;
import ru.yandex.yandexgas.testing.AppTesting;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapFragmentTest {
    private static final double LAT = 50.4547;
    private static final double LON = 30.5238;
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity a;
    private MapView map;

    @Before
    public void setUp() throws Exception {
        // ButterKnife's click debounce is static: a test that ended right after a click leaves it off
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        server = AppTesting.server();
        YandexGasApplication.getSettings().setFirstLaunch(false);
        YandexGasApplication.getSettings().setAddCardPostponed(true);
    }

    /** Job 4 and pin colours: the first fix centres the map and loads the nearest stations, blue and grey; zoom in. */
    @Test
    public void firstFixCentresMapAndShowsNearestPins() {
        start();
        AppTesting.giveLocation(50.44, 30.53);
        assertCamera(50.44, 30.53, 12);
        assertTrue(last().matches(".*/get_gas_stations\\?.*&lon=30.53&lat=50.44&dist=20&.*"));
        assertEquals(0xFF1E6EE6, colour(LAT, LON));
        assertEquals(0xFF969696, colour(50.462, 30.542));
        click(R.id.zoom_in_button);
        assertCamera(50.44, 30.53, 13);
    }

    /** Job 4: zoom out, a drag loads clusters for the visible box and zoom, the camera comes back next start. */
    @Test
    public void dragLoadsVisibleBoxAndCameraIsRestored() {
        start();
        click(R.id.zoom_out_button);
        drag(100);
        CameraPosition c = map.getMap().getCameraPosition();
        VisibleRegion r = map.getMap().getVisibleRegion();
        assertEquals(11, c.getZoom(), 0);
        assertTrue(last().endsWith(String.format("/get_gas_stations_cluster?appkey=YOUR_FUELLING_API_KEY&imei=%s&bl_lon=%s&bl_lat=%s&ur_lon=%s&ur_lat=%s&zoom=11&lang=en&type=azs",
                YandexGasApplication.getInstance().getUniqueId(), f(r.getBottomLeft().getLongitude()), f(r.getBottomLeft().getLatitude()),
                f(r.getTopRight().getLongitude()), f(r.getTopRight().getLatitude()))));
        assertEquals(0xFFFFCC00, colour(LAT, LON));
        start();
        assertCamera(c.getTarget().getLatitude(), c.getTarget().getLongitude(), 11);
    }

    /** Job 4: my-location goes back to the fix at zoom 15 and loads the nearest stations again. */
    @Test
    public void myLocationMovesToFixAndReloads() {
        start();
        AppTesting.giveLocation(50.44, 30.53);
        drag(100);
        click(R.id.my_location_map_button);
        assertCamera(50.44, 30.53, 15);
        AppTesting.settle();
        assertTrue(last().matches(".*/get_gas_stations\\?.*&lon=30.53&lat=50.44&dist=20&.*"));
    }

    /** Job 16: a Ukrainian device asks the API in "ua". */
    @Test
    @Config(qualifiers = "uk-w360dp-h640dp-xhdpi")
    public void ukrainianDeviceAsksInUa() {
        start();
        AppTesting.giveLocation(LAT, LON);
        assertTrue(last().contains("&lang=ua&"));
    }

    /** Job 5: at the start zoom a pin opens the station panel and turns red; a map tap closes it; Back closes it before leaving. */
    @Test
    public void pinOpensPanelAndMapTapOrBackClosesIt() {
        start();
        AppTesting.giveLocation(LAT, LON);
        AppTesting.giveLocation(50.44705, LON);
        tap(LAT, LON);
        assertCamera(LAT, LON, 12);
        assertEquals("[Northline Central, 12 Central Street, 850 m, A-92, A-95, DT, Report a problem, Refuel]", panel());
        assertTrue(last().contains("/get_gas_stations_cluster?") && last().contains("&zoom=12&"));
        assertEquals(0xFFDC2828, colour(LAT, LON));
        assertTrue(a.findViewById(R.id.purchase_button).isEnabled());
        tap(50.462, 30.542);
        assertTrue(panel().contains(a.getString(R.string.gas_station_disconnected)));
        assertFalse(a.findViewById(R.id.purchase_button).isEnabled());
        touch(ACTION_DOWN, 20, 20);
        touch(ACTION_UP, 20, 20);
        AppTesting.idle(500);
        assertEquals("[]", panel());
        tap(LAT, LON);
        a.onBackPressed();
        AppTesting.idle(500);
        assertFalse(a.isFinishing());
        assertEquals("[]", panel());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Distance text: one decimal from 1 km, whole truncated km from 10 km. */
    @Test
    public void distanceTextByRange() {
        start();
        AppTesting.giveLocation(LAT, LON);
        AppTesting.giveLocation(50.4236, LON);
        tap(LAT, LON);
        assertTrue(panel().contains(", 3.5 km,"));
        AppTesting.giveLocation(50.3405, LON);
        tap(LAT, LON);
        assertTrue(panel().contains(", 12 km,"));
    }

    /** Job 6: a tap on a cluster at zoom 11 zooms one level toward it and reloads stations at 12. */
    @Test
    public void clusterTapZoomsInOneLevelAndReloads() {
        start();
        click(R.id.zoom_out_button);
        drag(100);
        assertEquals(0xFFFFCC00, colour(LAT, LON));
        tap(LAT, LON);
        assertCamera(LAT, LON, 12);
        assertTrue(last().contains("&zoom=12&"));
        assertEquals(0xFF1E6EE6, colour(LAT, LON));
    }

    /** Job 6: at map_animation_zoom a cluster tap pans to it without zooming further. */
    @Test
    public void clusterTapAtCapZoomOnlyPans() {
        start();
        click(R.id.zoom_out_button);
        drag(100);
        for (int i = 0; i < 5; i++) {
            click(R.id.zoom_in_button);
        }
        tap(LAT, LON);
        assertCamera(LAT, LON, 16);
        assertTrue(last().contains("&zoom=16&"));
    }

    /** Job 7: complain mails the station id, address and company. */
    @Test
    public void complainMailsStationDetails() {
        start();
        AppTesting.giveLocation(LAT, LON);
        tap(LAT, LON);
        click(R.id.complain_text);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("mailto", i.getData().getScheme());
        assertEquals("station: 101\n12 Central Street, Northline Fuel", i.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** refreshingCanceled: a gesture after a refresh request was sent drops its reply; the next refresh draws. */
    @Test
    public void gestureAfterRequestDropsItsReply() {
        YandexGasApplication.getSettings().setLastPoint(new Point(LAT, LON), 15);
        start();
        touch(ACTION_DOWN, 300, 600);
        touch(ACTION_MOVE, 400, 600);
        touch(ACTION_MOVE, 300, 600);
        Runnable release = AppTesting.holdRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(ACTION_MOVE, 400, 600);
        touch(ACTION_MOVE, 300, 600);
        touch(ACTION_UP, 300, 600);
        // the request sent before this gesture is answered only now
        release.run();
        assertTrue(last().contains("/get_gas_stations_cluster?"));
        tap(LAT, LON);
        assertEquals("[]", panel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppTesting.settle();
        tap(LAT, LON);
        assertTrue(panel().startsWith("[Northline Central,"));
    }

    /** refreshAgain: a drag while the previous box is still loading drops that reply and loads the new box. */
    @Test
    public void dragWhileLoadingLoadsNewBox() {
        start();
        Runnable release = AppTesting.holdRequests();
        drag(100);
        drag(100);
        release.run();
        VisibleRegion r = map.getMap().getVisibleRegion();
        assertTrue(last().contains("&bl_lon=" + f(r.getBottomLeft().getLongitude()) + "&bl_lat=" + f(r.getBottomLeft().getLatitude()) + "&"));
    }

    /** A reply that comes after the map screen is gone is not drawn. */
    @Test
    public void replyAfterLeavingIsDropped() {
        start();
        Runnable release = AppTesting.holdRequests();
        drag(100);
        controller.pause().stop().destroy();
        release.run();
        assertTrue(last().contains("/get_gas_stations_cluster?"));
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        map = a.findViewById(R.id.map);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String last() {
        List<String> log = server.requests();
        return log.get(log.size() - 1);
    }

    private String panel() {
        return AppTesting.visibleTexts(a.findViewById(R.id.gas_station_layout)).toString();
    }

    private void assertCamera(double lat, double lon, float zoom) {
        CameraPosition c = map.getMap().getCameraPosition();
        assertEquals(lat, c.getTarget().getLatitude(), 1e-5);
        assertEquals(lon, c.getTarget().getLongitude(), 1e-5);
        assertEquals(zoom, c.getZoom(), 0);
    }

    private void touch(int action, double x, double y) {
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0));
    }

    /** A tap where the point shows on the map, then the animation and the reload. */
    private void tap(double lat, double lon) {
        double[] p = xy(lat, lon);
        touch(ACTION_DOWN, p[0], p[1]);
        touch(ACTION_UP, p[0], p[1]);
        AppTesting.idle(500);
    }

    /** A drag by dx pixels, then the debounce and the reload. */
    private void drag(int dx) {
        touch(ACTION_DOWN, 300, 600);
        touch(ACTION_MOVE, 300 + dx, 600);
        touch(ACTION_UP, 300 + dx, 600);
        AppTesting.idle(500);
    }

    /** The stand-in map's Web Mercator projection of a point to view pixels. */
    private double[] xy(double lat, double lon) {
        CameraPosition c = map.getMap().getCameraPosition();
        double s = 256 * Math.pow(2, c.getZoom());
        return new double[] {map.getWidth() / 2.0 + (lon - c.getTarget().getLongitude()) / 360 * s,
            map.getHeight() / 2.0 + (mercY(lat) - mercY(c.getTarget().getLatitude())) * s};
    }

    private static double mercY(double lat) {
        double r = Math.toRadians(lat);
        return -Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI / 2;
    }

    /** The map's colour where the point shows. */
    private int colour(double lat, double lon) {
        Bitmap b = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(b));
        double[] p = xy(lat, lon);
        return b.getPixel((int) p[0], (int) p[1]);
    }

    private static String f(double v) {
        return new DecimalFormat("#.######").format(v);
    }
}
