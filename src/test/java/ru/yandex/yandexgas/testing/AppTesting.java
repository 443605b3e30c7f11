package ru.yandex.yandexgas.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.api.PayAPI;
import ru.yandex.yandexgas.api.model.AddCardResponse;
import ru.yandex.yandexgas.api.model.CardListResponse;
import ru.yandex.yandexgas.api.util.OnCompletedListener;
import ru.yandex.yandexgas.application.YandexGasApplication;
import stubserver.StubServer;

/** What the tests and the start share: the server stand-in, a location fix, waiting for the app's requests. */
public final class AppTesting {

    /** The app's requests (AsyncTasks) handed to the executor and not yet finished. */
    private static final AtomicInteger running = new AtomicInteger();
    private static final Object FAILED = new Object();

    private AppTesting() {
    }

    /**
     * The server stand-in on the port the app's own host setting names, with no state from earlier
     * tests. From here on the app's requests are counted, so that settle() can wait for them.
     */
    public static StubServer server() {
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    command.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(Uri.parse(context.getString(R.string.fuelling_api_host)).getPort());
        server.reset();
        return server;
    }

    /** Makes one of the app's API calls and waits for it: the parsed reply, or null after onFailed. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<OnCompletedListener<T>> request) {
        Object[] reply = new Object[1];
        request.accept(new OnCompletedListener<T>() {
            @Override
            public void onCompleted(T response) {
                reply[0] = Objects.requireNonNull(response);
            }

            @Override
            public void onFailed() {
                reply[0] = FAILED;
            }
        });
        settle();
        if (reply[0] == null) {
            throw new AssertionError("the call got no reply");
        }
        return reply[0] == FAILED ? null : (T) reply[0];
    }

    /**
     * Gives the device a GPS fix as Android's location service would, 5 s after the previous one
     * (the app asks for one at most every 5 s), and waits for the requests it starts.
     */
    public static void giveLocation(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Context context = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
    }

    /** Lets ms of the main looper's time pass, then waits for the requests that started. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Adds the test card on the card server for this device and returns the id the server gave it. */
    public static String addServerCard() {
        PayAPI pay = YandexGasApplication.getPayAPI();
        AppTesting.<AddCardResponse>call(l -> pay.addCard("4111111111111111", "123", "12/30", l));
        return AppTesting.<CardListResponse>call(pay::cardList).card_list.get(0).card_id;
    }

    /**
     * Holds the app's requests from here on. The returned step sends them, runs later ones at once,
     * and waits for their replies.
     */
    public static Runnable holdRequests() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return () -> {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            held.forEach(Runnable::run);
            settle();
        };
    }

    /** Runs the main looper until every request the app sent has been answered and handled. */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the app's requests did not finish");
    }

    /** The texts of the TextViews (buttons included) under a view that show on screen, in drawing order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
