/*
 * Drives the purchase screen inside a real MainActivity under Robolectric against a stub server.
 * It fills the form through its views, then reads back the dialogs, the started ResultActivity
 * intent and the fuelling requests the server recorded. setUp marks the app as already launched
 * with card adding postponed, and open then swaps in the purchase fragment and caches its root
 * view in screen. Every view helper reads screen, so open must run before fill, pick or done.
 * Cards are either registered on the stub server through addCard or stored only in settings.
 */
package ru.yandex.yandexgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.adjust.sdk.Adjust;
import com.yandex.metrica.YandexMetrica;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import ru.yandex.yandexgas.activity.AddCardActivity;
import ru.yandex.yandexgas.activity.MainActivity;
import ru.yandex.yandexgas.activity.ResultActivity;
import ru.yandex.yandexgas.api.model.GasStation;
import ru.yandex.yandexgas.api.model.GasStationsResponse;
import ru.yandex.yandexgas.application.YandexGasApplication;
import ru.yandex.yandexgas.application.YandexGasSettings;
import ru.yandex.yandexgas.dialog.CvvDialog;
import ru.yandex.yandexgas.fragment.MapFragment;
import ru.yandex.yandexgas.testing.AppTesting;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentTest {
    /**
     * Raw card number stored next to every card id the tests put into settings.
     */
    private static final String CARD = "4111111111111111";
    /**
     * Stub server whose recorded requests request() searches for each fuelling endpoint.
     */
    private StubServer server;
    private YandexGasSettings settings;
    private MainActivity main;
    /**
     * Root view of the purchase fragment, set by open and null before it.
     */
    private View screen;

    @Before
    public void setUp() {
        server = AppTesting.server();
        settings = YandexGasApplication.getSettings();
        // With first launch off and card adding postponed, the main screen starts no other
        // activity, so the only started activities a test sees come from the purchase flow.
        settings.setFirstLaunch(false);
        settings.setAddCardPostponed(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's startup work finish before a test opens the purchase screen.
        AppTesting.idle(3500);
    }

    /**
     * Resolves a string resource so assertions compare against the text the app shows instead of
     * hard-coded copies.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Adds the test card on the card server and stores its id, as AddCardActivity does. */
    private String addCard() {
        String id = AppTesting.addServerCard();
        // The raw number and the server's id are stored together, and the id is what later reaches
        // prepare_purchase as card=.
        settings.setCardData(CARD, id);
        return id;
    }

    /** Opens the purchase screen through MainActivity for a station as the server returns it. */
    private void open(int stationId) {
        // Asks the fuelling API for stations with fixed arguments and hands the one whose id
        // matches to MainActivity, as a tap on that station would.
        for (GasStation station : (AppTesting.<GasStationsResponse>call(
                l -> YandexGasApplication.getFuellingAPI().getGasStations(50.4505, 30.523, 20, "en", l))).sp) {
            if (station.id == stationId) {
                main.onPurchaseClick(station);
            }
        }
        // Lets the fragment transaction commit before its view is looked up.
        AppTesting.idle(1000);
        screen = main.getFragmentManager().findFragmentById(R.id.fragment_layout).getView();
    }

    private TextView view(int id) {
        return (TextView) screen.findViewById(id);
    }

    /**
     * Opens a combo's popup and fires its click listener directly for each item whose title equals
     * title; a title missing from the menu leaves the combo unchanged without failing.
     */
    private void pick(int combo, String title) {
        view(combo).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            }
        }
    }

    /**
     * Dispensers are numbered from 1 and map in order to the children of dispensers_layout, so
     * dispenser(1) is child 0.
     */
    private View dispenser(int number) {
        return ((ViewGroup) screen.findViewById(R.id.dispensers_layout)).getChildAt(number - 1);
    }

    /**
     * Picks a dispenser, then a fuel, then optionally a measure and a count; null keeps whatever
     * the screen already shows, which may be a choice remembered from an earlier purchase.
     */
    private void fill(int pd, String fuel, String measure, String count) {
        dispenser(pd).performClick();
        pick(R.id.gas_type_spinner, fuel);
        if (measure != null) {
            pick(R.id.measure_spinner, measure);
        }
        if (count != null) {
            view(R.id.count_edit).setText(count);
        }
    }

    private Dialog done() {
        view(R.id.done_button).performClick();
        // The dialog is posted to the main looper, so that work is run before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String body(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.body_text)).getText().toString();
    }

    /** The done click's dialog text; the dialog is then closed without refuelling. */
    private String doneBody() {
        Dialog dialog = done();
        String text = body(dialog);
        // The confirm prompt is closed with its negative button so no purchase starts, while any
        // other text is an error dialog and is acknowledged with its positive button.
        dialog.findViewById(text.equals(s(R.string.insert_nozzle_and_tap_fill_up))
                ? R.id.negative_btn : R.id.positive_btn).performClick();
        return text;
    }

    private void refuel() {
        Dialog dialog = done();
        // Refuelling goes on only from the confirm prompt, whose positive button starts the server
        // calls.
        assertEquals(s(R.string.insert_nozzle_and_tap_fill_up), body(dialog));
        dialog.findViewById(R.id.positive_btn).performClick();
    }

    /**
     * Keeps the last recorded GET to the named fuelling endpoint, or null when none was sent,
     * which several tests assert to prove a step was skipped.
     */
    private String request(String name) {
        String found = null;
        for (String r : server.requests()) {
            if (r.startsWith("GET /fuelling/" + name + "?")) {
                found = r;
            }
        }
        return found;
    }

    private Intent result() {
        // Lets the server calls finish so the ResultActivity start is already recorded.
        AppTesting.settle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertFailure(int message) {
        Intent intent = result();
        // Defaulting to true makes a missing Result extra fail this check instead of passing it.
        assertFalse(intent.getBooleanExtra("Result", true));
        assertEquals(s(message), intent.getStringExtra("Message"));
    }

    /** Job 8: a paid purchase with a server-held card ends in ResultActivity(success) via onPurchaseCompleted, reported to analytics. */
    @Test
    public void paidPurchaseEndsInSuccess() {
        String card = addCard();
        // Makes the stub server accept payments for this test.
        server.setPaymentsGoThrough(true);
        // Cleared so the one-element list below holds only this purchase's event.
        YandexMetrica.getReportedEvents().clear();
        open(101);
        fill(1, "A-92", "Litres", "10");
        refuel();
        Intent intent = result();
        // Default false, so only an explicit success extra passes.
        assertTrue(intent.getBooleanExtra("Result", false));
        assertFalse(intent.hasExtra("Message"));
        // After success the map fragment is back in fragment_layout.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_layout) instanceof MapFragment);
        assertEquals(List.of("Fuelling complete"), YandexMetrica.getReportedEvents());
        assertEquals(485.0, Adjust.getLastTrackedEvent().getRevenue(), 0.001);
        // create_purchase ends with the station id, the dispenser number, the fuel item and the
        // litres typed, in that order.
        assertTrue(request("create_purchase").endsWith("&sp=101&pd=1&item=1&qty=10"));
        String prepare = request("prepare_purchase");
        // prepare_purchase must carry a reference of the form ref-N and end with the id addCard
        // got from the server.
        assertTrue(prepare, prepare.matches(".*&ref=ref-\\d+&card=" + card));
        // Extracts the reference from prepare, e.g. ...&ref=ref-7&card=c1 gives &ref=ref-7, and
        // checks that confirm_purchase ends with it, tying the confirm to the prepared purchase.
        assertTrue(request("confirm_purchase").endsWith(prepare.replaceAll(".*(&ref=ref-\\d+).*", "$1")));
    }

    /** Job 8: a full tank goes on without a count (qty=0.00); its 1940 UAH ask for the CVV, which confirm sends; unpaid, it fails. */
    @Test
    public void fullTankAsksCvvThenDeclined() {
        addCard();
        open(101);
        fill(1, "A-92", "Full tank", null);
        assertEquals(View.GONE, view(R.id.count_edit).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.full_tank_text).getVisibility());
        refuel();
        // The CVV dialog comes only after the server calls that follow the confirm prompt, so they
        // are settled first.
        AppTesting.settle();
        Dialog cvv = ShadowDialog.getLatestDialog();
        assertTrue(cvv instanceof CvvDialog);
        ((EditText) cvv.findViewById(R.id.cvv_edit)).setText("321");
        cvv.findViewById(R.id.positive_btn).performClick();
        // Without setPaymentsGoThrough the confirm is refused, which gives the confirm failure
        // message.
        assertFailure(R.string.failed_to_confirm_purchase);
        assertTrue(request("create_purchase").endsWith("&item=1&qty=0.00"));
        // The typed CVV is sent as confirm= on the confirm request.
        assertTrue(request("confirm_purchase").endsWith("&confirm=321"));
    }

    /** Job 8: below 2 l or 15 UAH a dialog says the minimum and nothing is sent; the minimums themselves pass. */
    @Test
    public void localMinimums() {
        // A card stored only locally is enough here, because the minimum checks run before any
        // server call.
        settings.setCardData(CARD, "x");
        open(101);
        fill(1, "A-92", "Litres", "1.9");
        assertEquals(s(R.string.failed_e_qty_illegal), doneBody());
        view(R.id.count_edit).setText("2");
        assertEquals(s(R.string.insert_nozzle_and_tap_fill_up), doneBody());
        pick(R.id.measure_spinner, "Amount, UAH");
        view(R.id.count_edit).setText("14.99");
        assertEquals(s(R.string.failed_e_amt_illegal), doneBody());
        view(R.id.count_edit).setText("15");
        assertEquals(s(R.string.insert_nozzle_and_tap_fill_up), doneBody());
        // Each accepted case was closed with the negative button, so after settling no
        // create_purchase may have been sent.
        AppTesting.settle();
        assertNull(request("create_purchase"));
    }

    /** Job 8: done is enabled only with dispenser, fuel and count; a dispenser without the remembered fuel clears it. */
    @Test
    public void doneButtonFollowsTheForm() {
        open(101);
        View done = view(R.id.done_button);
        view(R.id.count_edit).setText("20");
        assertFalse(done.isEnabled());
        dispenser(1).performClick();
        assertFalse(done.isEnabled());
        pick(R.id.gas_type_spinner, "A-92");
        assertTrue(done.isEnabled());
        dispenser(3).performClick();
        assertEquals("", view(R.id.gas_type_spinner).getText().toString());
        assertTrue(dispenser(3).isSelected() && !dispenser(1).isSelected());
        assertFalse(done.isEnabled());
        // Going back to dispenser 1 restores the fuel chosen there earlier.
        dispenser(1).performClick();
        assertEquals("A-92", view(R.id.gas_type_spinner).getText().toString());
        assertTrue(done.isEnabled());
        view(R.id.count_edit).setText("");
        assertFalse(done.isEnabled());
    }

    /** Job 8: measure, fuel and count chosen once come back on the next purchase screen. */
    @Test
    public void choicesAreRemembered() {
        open(101);
        fill(2, "A-95", "Litres", "7");
        // Leaving the purchase screen here means the next open builds a new screen, for another
        // station, that must still show the earlier choices.
        main.onBackPressed();
        AppTesting.idle(1000);
        open(102);
        // Measure and count come back before any dispenser is chosen, while the fuel comes back
        // only once a dispenser offering it is selected.
        assertEquals("Litres", view(R.id.measure_spinner).getText().toString());
        assertEquals("7", view(R.id.count_edit).getText().toString());
        dispenser(1).performClick();
        assertEquals("A-95", view(R.id.gas_type_spinner).getText().toString());
        assertTrue(view(R.id.done_button).isEnabled());
    }

    /** Job 8: with no card, AddCardActivity is started for a result; RESULT_OK goes on to the confirm dialog. */
    @Test
    public void noCardAddsOneThenGoesOn() {
        open(101);
        // No measure is picked, so the count of 20 goes with whatever measure the screen starts
        // with.
        fill(1, "A-92", null, "20");
        // Clicked directly instead of through done(), because with no card no dialog is shown.
        view(R.id.done_button).performClick();
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddCardActivity.class.getName(), add.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        // Stores card data as AddCardActivity would before it returns RESULT_OK, so the resumed
        // flow finds a card.
        settings.setCardData(CARD, "x");
        // Delivers the result to MainActivity, which goes straight on to the confirm prompt.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(s(R.string.insert_nozzle_and_tap_fill_up), body(ShadowDialog.getLatestDialog()));
    }

    /** Job 8: a create error code (disconnected station: e_sp_not_ready) is shown with its own message. */
    @Test
    public void createErrorShowsItsMessage() {
        settings.setCardData(CARD, "x");
        open(103);
        fill(1, "A-92", null, "20");
        refuel();
        assertFailure(R.string.failed_e_sp_not_ready);
        // A failed create stops the flow before prepare_purchase is sent.
        assertNull(request("prepare_purchase"));
    }

    /** Job 8: an amount goes as amount=; a card the server doesn't hold fails prepare with failed_to_prepare_purchase. */
    @Test
    public void unknownCardFailsPrepare() {
        settings.setCardData(CARD, "card-0");
        open(101);
        fill(1, "A-92", "Amount, UAH", "20");
        refuel();
        assertFailure(R.string.failed_to_prepare_purchase);
        assertTrue(request("create_purchase").endsWith("&item=1&amount=20"));
        // A failed prepare stops the flow before confirm_purchase is sent.
        assertNull(request("confirm_purchase"));
    }
}
