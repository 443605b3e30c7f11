/*
 * Checks the fuelling and pay API clients against the stub server. Each test makes calls through
 * AppTesting.call, which blocks until the reply is handled, then compares the parsed response with
 * the last raw request the server recorded. Requests are compared as whole strings, so parameter
 * order and number formatting are checked as well.
 */
package ru.yandex.yandexgas.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.yandex.yandexgas.api.model.AddCardResponse;
import ru.yandex.yandexgas.api.model.CheckPurchaseResponse;
import ru.yandex.yandexgas.api.model.CreatePurchaseResponse;
import ru.yandex.yandexgas.api.model.FuellingResponse;
import ru.yandex.yandexgas.api.model.GasStation;
import ru.yandex.yandexgas.api.model.GasStationsResponse;
import ru.yandex.yandexgas.api.model.PayResponse;
import ru.yandex.yandexgas.api.model.PreparePurchaseResponse;
import ru.yandex.yandexgas.api.model.PurchaseHistoryResponse;
import ru.yandex.yandexgas.application.YandexGasApplication;
import ru.yandex.yandexgas.testing.AppTesting;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private final FuellingAPI api = YandexGasApplication.getFuellingAPI();
    private final PayAPI pay = YandexGasApplication.getPayAPI();
    /**
     * Fails with an index error if the server has recorded nothing, so it is used only after a
     * call.
     */
    private static String last(StubServer server) {
        List<String> requests = server.requests();
        return requests.get(requests.size() - 1);
    }

    /**
     * The expected request prefix: method, path and the two parameters every fuelling call starts
     * with, with the device id read back from the app.
     */
    private static String query(String path) {
        return "GET /fuelling/" + path + "?appkey=YOUR_FUELLING_API_KEY&imei="
                + YandexGasApplication.getInstance().getUniqueId();
    }

    /** Job 17: card calls and the purchase chain create, prepare, confirm, check, history; PayAPI's JSON body. */
    @Test
    public void purchaseChainAndCardCalls() {
        StubServer server = AppTesting.server();
        server.setPaymentsGoThrough(true);
        AddCardResponse added = AppTesting.call(l -> pay.addCard("4111111111111111", "123", "12/30", l));
        assertEquals("success", added.status);
        // The id of the first listed card is used for prepare and for the final delete.
        String card = AppTesting.call(pay::cardList).card_list.get(0).card_id;
        // At this point only the addCard and cardList POSTs are recorded; each body's JSON starts
        // at its first '{', and its action must match the path.
        for (String body : server.requests()) {
            JsonObject json = JsonParser.parseString(body.substring(body.indexOf('{'))).getAsJsonObject();
            assertEquals("YOUR_PAY_MERCHANT_ID", json.get("merchant_id").getAsString());
            assertEquals(YandexGasApplication.getInstance().getUniqueId(), json.get("hash_device").getAsString());
            assertTrue(body, body.startsWith("POST /pay/" + json.get("action").getAsString() + " "));
        }

        CreatePurchaseResponse created = AppTesting.call(l -> api.createPurchase(101, 1, 2, FuellingAPI.MEASURE_QUANTITY, 10, l));
        assertEquals(query("create_purchase") + "&sp=101&pd=1&item=2&qty=10", last(server));
        String ref = created.order.ref;
        assertEquals("529.00", created.order.amt);
        PreparePurchaseResponse prepared = AppTesting.call(l -> api.preparePurchase(ref, card, l));
        assertEquals("none", prepared.confirm);
        assertEquals(query("prepare_purchase") + "&ref=" + ref + "&card=" + card, last(server));
        // A null second value adds nothing to the query, which ends at ref.
        FuellingResponse confirmed = AppTesting.call(l -> api.confirmPurchase(ref, null, l));
        assertEquals("ok", confirmed.st);
        assertEquals(query("confirm_purchase") + "&ref=" + ref, last(server));
        FuellingResponse checked = AppTesting.call(l -> api.checkPurchase(ref, l));
        // checkPurchase is declared with FuellingResponse, so the cast needs the parsed object to
        // be a CheckPurchaseResponse.
        assertEquals("done", ((CheckPurchaseResponse) checked).order.st);
        // The range 0 to Long.MAX_VALUE is written in full digits in the query.
        PurchaseHistoryResponse history = AppTesting.call(l -> api.getPurchaseHistory(0, Long.MAX_VALUE, l));
        assertEquals(query("purchase_history") + "&start_date=0&finish_date=" + Long.MAX_VALUE, last(server));
        assertEquals(ref, history.orders.get(0).ref);
        assertEquals(101, (int) history.points.get(0).id);

        PayResponse deleted = AppTesting.call(l -> pay.delCard(card, l));
        assertEquals("success", deleted.status);
        assertEquals(0, AppTesting.call(pay::cardList).card_list.size());
    }

    /** Job 17 and the query rules: decimal point under a comma locale, six-place coordinates, two-place dist. */
    @Test
    public void stationsAndShareCalls() {
        StubServer server = AppTesting.server();
        Locale locale = Locale.getDefault();
        // Germany's locale uses a decimal comma, so the points in the expected queries show the
        // numbers are formatted without the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // 50.45051234 becomes lat=50.450512, 30.5230567 rounds to lon=30.523057 and 20.456 to
            // dist=20.46; lon comes before lat in the query.
            GasStationsResponse around = AppTesting.call(l -> api.getGasStations(50.45051234, 30.5230567, 20.456, "ua", l));
            assertEquals(query("get_gas_stations") + "&lon=30.523057&lat=50.450512&dist=20.46&lang=ua&type=azs",
                    last(server));
            assertEquals(6, around.sp.size());
            // 50.44 stays 50.44 and 30.6 stays 30.6, so six places is a maximum with no trailing
            // zeros, while -10.1234567 rounds to -10.123457.
            GasStationsResponse box = AppTesting.call(l -> api.getGasStations(50.44, -10.1234567, 50.455, 30.6, 13, "en", l));
            assertEquals(query("get_gas_stations_cluster")
                    + "&bl_lon=-10.123457&bl_lat=50.44&ur_lon=30.6&ur_lat=50.455&zoom=13&lang=en&type=azs", last(server));
            List<Integer> ids = new ArrayList<>();
            for (GasStation station : box.sp) {
                ids.add(station.id);
            }
            assertEquals(List.of(101, 102), ids);
            assertEquals(5, (int) AppTesting.call(api::getShareMastercard).amount);
            assertEquals(query("share_mastercard"), last(server));
        } finally {
            // Restored in finally so a failed assertion does not leave the German locale for later
            // tests.
            Locale.setDefault(locale);
        }
    }

    /** The measure mapping of createPurchase: amount goes as amount, a full tank as qty=0.00. */
    @Test
    public void createPurchaseMeasures() {
        StubServer server = AppTesting.server();
        // The amount measure sends the value as amount instead of qty, and the server's order
        // gives qty 2.0.
        CreatePurchaseResponse amount = AppTesting.call(l -> api.createPurchase(102, 2, 2, FuellingAPI.MEASURE_AMOUNT, 105.8, l));
        assertTrue(last(server), last(server).endsWith("&sp=102&pd=2&item=2&amount=105.8"));
        assertEquals(2.0, amount.order.qty, 0);
        // The full-tank measure drops the given 7 and sends qty=0.00.
        CreatePurchaseResponse full = AppTesting.call(l -> api.createPurchase(102, 2, 2, FuellingAPI.MEASURE_FULL, 7, l));
        assertTrue(last(server), last(server).endsWith("&item=2&qty=0.00"));
        assertEquals("2116.00", full.order.amt);
    }

    /** Job 17: a call answered with a non-2xx status (404 POST, 400 GET) reaches onFailed. */
    @Test
    public void failedCallsReachOnFailed() {
        StubServer server = AppTesting.server();
        // The type witness gives the lambda its listener type, since assertNull takes Object and
        // gives none.
        assertNull(AppTesting.<PayResponse>call(l -> pay.delCard("card-unknown", l)));
        assertNull(AppTesting.<GasStationsResponse>call(l -> api.getGasStations(50.45, 30.52, Double.POSITIVE_INFINITY, "en", l)));
        // Both failed calls still reached the server; the count is exact because server() cleared
        // earlier requests.
        assertEquals(2, server.requests().size());
    }
}
