/*
 * Drives MainActivity under Robolectric against a stub server: the first-launch flow, purchase
 * history, bank card deletion, the share polling, the info screens, and the drawer and action bar
 * titles. Tests share the app settings, the server's request log and the shadow application's
 * queue of started activities. Most tests call start, which sets the flags that keep MainActivity
 * from opening the intro and add-card screens and then waits out the splash, so they begin with
 * the map on top.
 */
package ru.yandex.yandexgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.yandex.yandexgas.activity.AddCardActivity;
import ru.yandex.yandexgas.activity.IntroActivity;
import ru.yandex.yandexgas.activity.MainActivity;
import ru.yandex.yandexgas.api.FuellingAPI;
import ru.yandex.yandexgas.api.model.CreatePurchaseResponse;
import ru.yandex.yandexgas.api.model.FuellingResponse;
import ru.yandex.yandexgas.api.model.GasStationsResponse;
import ru.yandex.yandexgas.api.model.PreparePurchaseResponse;
import ru.yandex.yandexgas.application.YandexGasApplication;
import ru.yandex.yandexgas.application.YandexGasSettings;
import ru.yandex.yandexgas.fragment.BankCardFragment;
import ru.yandex.yandexgas.fragment.FaqFragment;
import ru.yandex.yandexgas.fragment.MapFragment;
import ru.yandex.yandexgas.fragment.OfferFragment;
import ru.yandex.yandexgas.testing.AppTesting;
import stubserver.StubServer;

/**
 * A fixed screen size and density keep layout and touch positions the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final YandexGasSettings settings = YandexGasApplication.getSettings();
    private final StubServer server = AppTesting.server();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        // Set before building, so the activity already sees a returning user who postponed adding
        // a card.
        settings.setFirstLaunch(false);
        settings.setAddCardPostponed(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // 3500 ms passes the splash: the first test shows nothing started at 2900 ms and the
        // action bar up by 3400 ms.
        AppTesting.idle(3500);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Indices as used below: 1 history, 2 bank card, 3 information; the 500 ms idle lets the
     * fragment change finish.
     */
    private void clickDrawer(int index) {
        ((ViewGroup) view(R.id.drawer_buttons_layout)).getChildAt(index).performClick();
        AppTesting.idle(500);
    }

    private Fragment top() {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private List<String> texts() {
        return AppTesting.visibleTexts(top().getView());
    }

    private long shares() {
        // Counts share polls by matching the start of each logged request line.
        return server.requests().stream().filter(r -> r.startsWith("GET /fuelling/share_mastercard")).count();
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so successive calls read started activities in
        // order.
        return shadowOf(app).getNextStartedActivity();
    }

    /** What Activity.onBackPressed does with a back stack (Robolectric's shadow only finishes). */
    private void back() {
        // Pops one back stack entry as Back would; the idle lets the transaction and the title
        // update run.
        activity.getFragmentManager().popBackStack();
        AppTesting.idle(500);
    }

    /** Job 1: the splash for 3 s, then the action bar, the add-card screen and, on first launch, the intro. */
    @Test
    public void firstStartShowsSplashThenAddCardAndIntro() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, view(R.id.splash_layout).getVisibility());
        assertFalse(activity.getActionBar().isShowing());
        // At 2900 ms the splash is still up and nothing has been started.
        AppTesting.idle(2900);
        assertNull(nextStarted());
        AppTesting.idle(500);
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.GONE, view(R.id.splash_layout).getVisibility());
        // The intro is started before the add-card screen, and the first-launch flag is cleared.
        assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(AddCardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(settings.isFirstLaunch());
    }

    /** Job 1: with a card stored and not the first launch, nothing is started over the map. */
    @Test
    public void startWithCardStartsNothing() {
        // A stored card and a cleared first-launch flag together suppress both screens.
        settings.setCardData("4111111111111111", "card-1");
        settings.setFirstLaunch(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTesting.idle(3500);
        assertTrue(activity.getActionBar().isShowing());
        assertNull(nextStarted());
        assertTrue(top() instanceof MapFragment);
    }

    /** Job 10: the history lists this device's orders newest first, joined with station and fuel. */
    @Test
    public void historyListsOrdersNewestFirst() {
        server.setPaymentsGoThrough(true);
        FuellingAPI api = YandexGasApplication.getFuellingAPI();
        String card = AppTesting.addServerCard();
        DateFormat dates = android.text.format.DateFormat.getDateFormat(app);
        String[] days = new String[2];
        // The last value of each row is the quantity, with 0 standing for 12.5, so the first order
        // is 10 l and the second 12.5 l.
        int[][] orders = {{101, 1, 1, 10}, {102, 2, 2, 0}};
        for (int i = 0; i < 2; i++) {
            int[] o = orders[i];
            // Each order goes through create, prepare with the server card, and confirm, in that
            // order.
            String ref = (AppTesting.<CreatePurchaseResponse>call(l -> api.createPurchase(o[0], o[1], o[2],
                    FuellingAPI.MEASURE_QUANTITY, o[3] == 0 ? 12.5 : o[3], l))).order.ref;
            AppTesting.<PreparePurchaseResponse>call(l -> api.preparePurchase(ref, card, l));
            AppTesting.<FuellingResponse>call(l -> api.confirmPurchase(ref, null, l));
            days[i] = dates.format(new Date());
            // Spins until the millisecond clock moves, so the two orders get different times and
            // newest first has one answer.
            for (long t = System.currentTimeMillis(); t == System.currentTimeMillis(); ) {
            }
        }
        start();
        clickDrawer(1);
        // The second order comes first; at the listed totals each litre costs 48.50 for the first
        // order and 52.90 for the second.
        assertEquals(List.of(days[1], "Riverside Embankment", "A-95", "12.5 l", "661.25 UAH",
                days[0], "Northline Central", "A-92", "10 l", "485.00 UAH"), texts());
    }

    /** Job 10: with no orders the placeholder shows. */
    @Test
    public void historyWithoutOrdersShowsPlaceholder() {
        start();
        clickDrawer(1);
        assertEquals(View.VISIBLE, view(R.id.no_purchases_text).getVisibility());
        // The placeholder is the only visible text in the fragment.
        assertEquals(List.of(app.getString(R.string.no_purchases_yet)), texts());
    }

    /** Job 11: the bank card screen shows the masked number; delete after confirming clears the card. */
    @Test
    public void bankCardDeletes() {
        // Registers a card on the server and returns its id, so the delete request can be matched
        // against it.
        String card = AppTesting.addServerCard();
        settings.setCardData("4111111111111111", card);
        start();
        clickDrawer(2);
        assertTrue(top() instanceof BankCardFragment);
        assertTrue(texts().contains("**** **** **** 1111"));
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        AppTesting.idle(500);
        // The delete must be the fourth request in the server log.
        String request = server.requests().get(3);
        assertTrue(request.startsWith("POST /pay/del_card {") && request.contains("\"card_id\":\"" + card + "\""));
        assertFalse(settings.hasCardNumber());
        assertEquals(app.getString(R.string.card_deleted_successfully), ShadowToast.getTextOfLatestToast());
        // After deletion the back stack is emptied, the map is on top and the drawer button reads
        // add card again.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertTrue(top() instanceof MapFragment);
        assertEquals(app.getString(R.string.add_card), ((TextView) view(R.id.bank_card_button)).getText().toString());
    }

    /** Job 11: a delete that the server confirms after the screen was left still clears the stored card. */
    @Test
    public void bankCardDeleteFinishingAfterLeavingClearsCard() {
        settings.setCardData("4111111111111111", AppTesting.addServerCard());
        start();
        clickDrawer(2);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Replies are held until release runs; the screen is popped in between, so the delete
        // reply arrives after the fragment is gone.
        Runnable release = AppTesting.holdRequests();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        back();
        release.run();
        assertTrue(server.requests().get(3).startsWith("POST /pay/del_card {"));
        // The stored card is cleared even though the fragment that asked is no longer shown.
        assertFalse(settings.hasCardNumber());
    }

    /** Job 11: without a card the bank card button opens the add-card screen. */
    @Test
    public void bankCardWithoutCardStartsAddCard() {
        start();
        clickDrawer(2);
        // Without a card the button starts AddCardActivity instead of replacing the map fragment.
        assertEquals(AddCardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(top() instanceof MapFragment);
    }

    /** Job 12: the share is polled on the map, stored, broadcast, shown, and polled again 60 s later. */
    @Test
    public void shareIsPolledAndShown() {
        start();
        // The server reports 5 litres, which start has already stored and shown.
        assertEquals(5, settings.getMastercardShareLiters());
        assertEquals(View.VISIBLE, view(R.id.mastercard_share_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.mastercard_share_button).getVisibility());
        // start idled 3.5 s, so after 55 s more the clock is at 58.5 s with one poll; 6 s later,
        // at 64.5 s, the 60 s interval has produced the second.
        AppTesting.idle(55000);
        assertEquals(1, shares());
        AppTesting.idle(6000);
        assertEquals(2, shares());
        view(R.id.mastercard_share_button).performClick();
        AppTesting.idle(500);
        assertTrue(texts().contains("5 litres of fuel as a gift"));
        view(R.id.learn_more_button).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(app.getString(R.string.mastercard_share_url), intent.getDataString());
    }

    /** Job 12: at 0 litres the share stays hidden, and no poll comes before 60 s from the last one. */
    @Test
    public void shareHiddenAtZero() {
        // A 0-litre value stamped now means start does not poll; the first poll comes at 3.5 s
        // plus 57 s, just past 60 s.
        settings.setMastercardShareLiters(0, System.currentTimeMillis());
        start();
        assertEquals(0, shares());
        assertEquals(View.GONE, view(R.id.mastercard_share_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.mastercard_share_button).getVisibility());
        AppTesting.idle(57000);
        assertEquals(1, shares());
    }

    /** Job 12: polling stops while another fragment is on top and resumes on the map. */
    @Test
    public void sharePollingStopsUnderOtherFragment() {
        start();
        clickDrawer(1);
        // With history on top for 120 s no poll is sent; after going back, one comes within 61 s.
        AppTesting.idle(120000);
        assertEquals(1, shares());
        back();
        AppTesting.idle(61000);
        assertEquals(2, shares());
    }

    /** Job 12: polling stops on pause. */
    @Test
    public void sharePollingStopsOnPause() {
        start();
        // Paused right after start, so only the first poll is counted.
        controller.pause();
        AppTesting.idle(120000);
        assertEquals(1, shares());
    }

    /** Job 13: info shows the version and opens the offer, the FAQ and the feedback e-mail. */
    @Test
    public void infoOpensOfferFaqAndFeedback() {
        start();
        clickDrawer(3);
        // The version string is formatted with the package's versionName.
        assertTrue(texts().contains("Version 1.0"));
        view(R.id.offer_button).performClick();
        AppTesting.idle(500);
        assertTrue(top() instanceof OfferFragment);
        // The default English locale loads the Ukrainian offer page, as asserted; the ru test
        // below gets the Russian one.
        assertEquals("https://offer.gas-app.example/offer_ua.html",
                shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl());
        back();
        view(R.id.faq_button).performClick();
        AppTesting.idle(500);
        assertTrue(top() instanceof FaqFragment);
        assertTrue(texts().contains(app.getString(R.string.question1_text)));
        back();
        view(R.id.feedback_button).performClick();
        // Feedback leaves the app through a mailto SENDTO intent carrying the feedback subject.
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
        assertEquals(app.getString(R.string.feedback), intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Job 13: the offer is loaded in Russian under a Russian locale. */
    @Test
    @Config(qualifiers = "ru")
    public void offerInRussian() {
        // Only the locale differs from the test above, so the URL choice follows the locale.
        start();
        clickDrawer(3);
        view(R.id.offer_button).performClick();
        AppTesting.idle(500);
        assertEquals("https://offer.gas-app.example/offer_ru.html",
                shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl());
    }

    /** Job 14: the selected drawer button and the action bar title and subtitle follow the top fragment. */
    @Test
    public void drawerSelectionAndTitlesFollowTopFragment() {
        start();
        View stations = view(R.id.gas_stations_button);
        // Child 1 of the drawer buttons, the same index clickDrawer uses for history.
        View history = ((ViewGroup) view(R.id.drawer_buttons_layout)).getChildAt(1);
        assertTrue(stations.isSelected());
        clickDrawer(1);
        assertTrue(history.isSelected());
        assertFalse(stations.isSelected());
        assertEquals(app.getString(R.string.purchase_history), activity.getActionBar().getTitle());
        back();
        assertTrue(stations.isSelected());
        assertFalse(history.isSelected());
        assertEquals(app.getString(R.string.gas_stations), activity.getActionBar().getTitle());
        // Stations near a fixed point are fetched straight from the API, and the first is passed
        // to onPurchaseClick, whose fragment shows the station address as the subtitle.
        GasStationsResponse stations101 = AppTesting.<GasStationsResponse>call(l -> YandexGasApplication.getFuellingAPI()
                .getGasStations(50.4547, 30.5238, 0.1, "en", l));
        activity.onPurchaseClick(stations101.sp.get(0));
        AppTesting.idle(500);
        assertEquals("12 Central Street", activity.getActionBar().getSubtitle());
        back();
        assertNull(activity.getActionBar().getSubtitle());
        assertEquals(app.getString(R.string.gas_stations), activity.getActionBar().getTitle());
    }

    /** Job 14: Back closes an open drawer first. */
    @Test
    public void backClosesDrawerFirst() {
        start();
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        // Opened without animation so the drawer counts as open at once.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        AppTesting.idle(500);
        // computeScroll and a zero idle step the close animation, so isDrawerOpen reports the
        // result.
        drawer.computeScroll();
        AppTesting.idle(0);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Back is consumed by the drawer, so the activity does not finish.
        assertFalse(activity.isFinishing());
    }
}
