/*
 * Exercises the intro pager, the add-card screen, the offer screen and the postponed add-card path
 * at a fixed phone screen configuration, with each activity built straight through its lifecycle.
 * The add-card checks read the requests the stub server recorded and the card data saved in
 * settings, so a refused form must leave both untouched. The fill helper types all three card
 * fields and presses done in one step, and every add-card case submits through it.
 */
package ru.yandex.yandexgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import ru.yandex.yandexgas.activity.AddCardActivity;
import ru.yandex.yandexgas.activity.IntroActivity;
import ru.yandex.yandexgas.activity.MainActivity;
import ru.yandex.yandexgas.activity.OfferActivity;
import ru.yandex.yandexgas.api.model.CardListResponse;
import ru.yandex.yandexgas.application.YandexGasApplication;
import ru.yandex.yandexgas.application.YandexGasSettings;
import ru.yandex.yandexgas.testing.AppTesting;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final YandexGasSettings settings = YandexGasApplication.getSettings();
    /**
     * Stub server whose recorded requests the add-card tests read.
     */
    private final StubServer server = AppTesting.server();

    /**
     * setup runs the activity through create and resume and makes it visible.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Reads from the decor view so action bar text counts as well.
     */
    private List<String> texts(Activity activity) {
        return AppTesting.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void fill(Activity activity, String number, String date, String cvc) {
        ((EditText) activity.findViewById(R.id.card_id_edit)).setText(number);
        ((EditText) activity.findViewById(R.id.expiry_date_edit)).setText(date);
        ((EditText) activity.findViewById(R.id.cvc_edit)).setText(cvc);
        activity.findViewById(R.id.done_button).performClick();
    }

    /** Job 2: the intro pager shows the three pages in turn; continue closes it. */
    @Test
    public void introShowsThreePagesAndContinueCloses() {
        IntroActivity activity = start(IntroActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] pages = {R.string.intro_first, R.string.intro_second, R.string.intro_third};
        for (int i = 0; i < 3; i++) {
            // Jumps without animation, and the looper is idled so the page is laid out before its
            // texts are read.
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < 3; j++) {
                // Exactly one page's text is visible at a time, and it is the current page's.
                assertEquals(i == j, texts(activity).contains(app.getString(pages[j])));
            }
        }
        activity.findViewById(R.id.continue_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Job 3: a valid card is added on the card server, its id learnt from the card list and stored. */
    @Test
    public void addCardStoresNumberAndServerId() {
        AddCardActivity activity = start(AddCardActivity.class);
        // The number is typed with spaces, while the request and the saved number below carry only
        // the digits.
        fill(activity, "4111 1111 1111 1111", "12/30", "123");
        AppTesting.settle();
        List<String> requests = server.requests();
        String device = "\"hash_device\":\"" + YandexGasApplication.getInstance().getUniqueId() + "\"";
        String merchant = "\"merchant_id\":\"" + app.getString(R.string.pay_api_merchant_id) + "\"";
        // add_card goes first and get_card_list second, and the second is how the server's card id
        // is learnt.
        assertTrue(requests.get(0).startsWith("POST /pay/add_card {"));
        assertTrue(requests.get(0).contains("\"card\":\"4111111111111111\""));
        assertTrue(requests.get(0).contains("\"expdate\":\"12/30\""));
        assertTrue(requests.get(0).contains("\"cvv2\":\"123\""));
        assertTrue(requests.get(1).startsWith("POST /pay/get_card_list {"));
        for (String request : requests) {
            // Every request, not only the first, carries the device hash and the merchant id.
            assertTrue(request.contains(device) && request.contains(merchant));
        }
        assertEquals("4111111111111111", settings.getRawCardNumber());
        // Asks the server again for its list, and the first card's id there must be the one
        // stored.
        CardListResponse cards = AppTesting.call(YandexGasApplication.getPayAPI()::cardList);
        assertEquals(cards.card_list.get(0).card_id, settings.getCardId());
        assertEquals(app.getString(R.string.card_added), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Job 3: an empty or malformed field is refused with a toast and sends nothing. */
    @Test
    public void addCardRefusesBadFields() {
        AddCardActivity activity = start(AddCardActivity.class);
        // Cases in order are all empty, a 12-digit number, month 13, a date without a slash and a
        // two-digit CVC.
        String[][] cases = {{"", "", ""}, {"411111111111", "12/30", "123"}, {"4111111111111111", "13/30", "123"},
            {"4111111111111111", "1230", "123"}, {"4111111111111111", "12/30", "12"}};
        for (String[] c : cases) {
            // Reset so each case's toast is checked on its own instead of being left over from the
            // previous case.
            ShadowToast.reset();
            fill(activity, c[0], c[1], c[2]);
            AppTesting.settle();
            assertEquals(app.getString(R.string.please_fill_all_fields_correctly), ShadowToast.getTextOfLatestToast());
        }
        // No case reached the server, and the screen stays open for another try.
        assertTrue(server.requests().isEmpty());
        assertFalse(activity.isFinishing());
    }

    /** Job 3: a card the card server refuses says failed_to_add_card, stores nothing and stays open. */
    @Test
    public void addCardFailureStaysOpen() {
        AddCardActivity activity = start(AddCardActivity.class);
        // This number differs from the accepted one only in its last digit, and the stub server
        // refuses it.
        fill(activity, "4111111111111112", "12/30", "123");
        AppTesting.settle();
        assertEquals(app.getString(R.string.failed_to_add_card), ShadowToast.getTextOfLatestToast());
        // Only add_card was sent, because a refused card never leads to the card list request.
        assertEquals(1, server.requests().size());
        assertNull(settings.getRawCardNumber());
        assertFalse(activity.isFinishing());
    }

    /** Jobs 3 and 1: "later" postpones adding a card and closes; the next start then asks for none. */
    @Test
    public void addCardLaterPostpones() {
        AddCardActivity activity = start(AddCardActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        assertTrue(settings.isAddCardPostponed());
        assertTrue(activity.isFinishing());
        // With first launch off and card adding postponed, MainActivity is idled for four seconds
        // and must start no activity at all.
        settings.setFirstLaunch(false);
        start(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 15: OfferActivity shows its text; close finishes it. */
    @Test
    public void offerActivityShowsTextAndCloses() {
        OfferActivity activity = start(OfferActivity.class);
        assertTrue(texts(activity).contains(app.getString(R.string.offer)));
        // Close is a menu item, clicked through the shadow activity.
        shadowOf(activity).clickMenuItem(R.id.action_close);
        assertTrue(activity.isFinishing());
    }
}
