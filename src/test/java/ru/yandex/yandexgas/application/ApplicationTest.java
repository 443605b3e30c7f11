package ru.yandex.yandexgas.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.yandex.mapkit.geometry.Point;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.yandex.yandexgas.R;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    private final YandexGasSettings settings = YandexGasApplication.getSettings();

    /** Job 16: the http handler adds lang and Accept-Language and rewrites map printer URLs. */
    @Test
    public void urlHandlerAddsLanguage() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("uk", "UA"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            URLConnection connection = new URL(app.getString(R.string.fuelling_api_host) + "/x").openConnection();
            assertEquals("uk-ua", connection.getRequestProperty("lang"));
            assertEquals("uk-UA", connection.getRequestProperty("Accept-Language"));
            URL printer = new URL("http://api.mobile.maps.yandex.net/mapkit/printer?x=1");
            assertEquals("/printer_ua", printer.getPath());
            assertEquals("lang=uk-UA&x=1", printer.getQuery());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The unique id is made once, stored, and without a device id is 32 characters of 0-9a-zA-Z. */
    @Test
    public void uniqueIdMadeOnce() {
        String id = YandexGasApplication.getInstance().getUniqueId();
        assertTrue(id, id.matches("[0-9a-zA-Z]{32}"));
        assertEquals(id, YandexGasApplication.getInstance().getUniqueId());
        assertEquals(id, settings.getUniqueId());
    }

    /** The masked card number: groups of four for a multiple of four, no spaces otherwise, short values in full. */
    @Test
    public void maskedCardNumber() {
        assertNull(settings.getMaskedCardNumber());
        String[][] cases = {{"1234567812345678", "**** **** **** 5678"}, {"123456789012345", "***********2345"},
            {"1234", "1234"}, {"123", "123"}};
        for (String[] c : cases) {
            settings.setCardData(c[0], "card-1");
            assertEquals(c[1], settings.getMaskedCardNumber());
        }
    }

    /** The rating is asked after a refuel, until the app is rated. */
    @Test
    public void ratingRule() {
        assertFalse(settings.isNeedToAskRating());
        assertEquals(1, settings.addRefuelCount());
        assertTrue(settings.isNeedToAskRating());
        settings.setAppRated();
        assertFalse(settings.isNeedToAskRating());
    }

    /** First launch stays true until set false; the last point needs all three values and keeps them as floats. */
    @Test
    public void firstLaunchAndLastPoint() {
        assertTrue(settings.isFirstLaunch());
        settings.setFirstLaunch(false);
        assertFalse(settings.isFirstLaunch());

        RuntimeEnvironment.getApplication().getSharedPreferences("MainPreferences", Context.MODE_PRIVATE).edit()
                .putFloat("LastPointLat", 1f).putFloat("LastPointLon", 2f).apply();
        assertFalse(settings.hasLastPoint());
        settings.setLastPoint(new Point(50.4547, 30.5238), 14.5f);
        assertTrue(settings.hasLastPoint());
        assertEquals(50.4547f, settings.getLastPoint().getLatitude(), 0);
        assertEquals(30.5238f, settings.getLastPoint().getLongitude(), 0);
        assertEquals(14.5f, settings.getLastPointZoom(), 0);
    }
}
