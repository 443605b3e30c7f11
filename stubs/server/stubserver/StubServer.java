// Stand-in for the fuelling server and the card server, written only from the app's client code.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import ru.yandex.yandexgas.api.model.Card;
import ru.yandex.yandexgas.api.model.Cluster;
import ru.yandex.yandexgas.api.model.GasStation;
import ru.yandex.yandexgas.api.model.GasStationDispenser;
import ru.yandex.yandexgas.api.model.GasStationItem;
import ru.yandex.yandexgas.api.model.Order;
import ru.yandex.yandexgas.api.model.Status;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the fuelling server (GET /fuelling/...) and the card server (POST /pay/...) on
 * 127.0.0.1. Stations, fuel prices, the cvv limit, the full-tank litres, the share amount and the
 * cluster zoom come from the class-path resource stations.json next to this class; orders and
 * cards are kept in memory per device id (imei on fuelling requests, hash_device on card
 * requests). The card payment in confirm_purchase is declined unless setPaymentsGoThrough(true)
 * was called. Requests with missing or unparsable parameters get status 400, unknown paths 404.
 */
public class StubServer {

    private static final Map<Integer, StubServer> SERVERS = new HashMap<>();
    private static final Gson GSON = new Gson();

    private final Data data;
    private final List<String> log = new ArrayList<>();
    private final Map<String, Rec> orders = new LinkedHashMap<>();
    private final Map<String, List<Card>> cards = new HashMap<>();
    private boolean paymentsGoThrough;
    // not reset, so refs and card ids stay fresh across reset()
    private long nextId = 1;

    /** The contents of stations.json. */
    private static class Data {
        int cluster_zoom;
        double cvv_limit;
        double full_tank_litres;
        int share_litres;
        Map<String, Double> prices;
        List<GasStation> stations;
    }

    /** An order with what only the server knows about it. */
    private static class Rec {
        String imei;
        String card;
        boolean cvv;
        Order order;
    }

    /** Answers the request with the given status and a JSON error. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String error) {
            super(error);
            this.code = code;
        }
    }

    private StubServer(Data data) {
        this.data = data;
    }

    public static synchronized StubServer start(int port) {
        StubServer running = SERVERS.get(port);
        if (running != null) {
            return running;
        }
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("stations.json"), UTF_8)) {
            StubServer stub = new StubServer(GSON.fromJson(in, Data.class));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", stub::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // the dispatcher thread takes its daemon flag from the thread that starts the server
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            SERVERS.put(port, stub);
            return stub;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
        }
    }

    public synchronized void reset() {
        log.clear();
        orders.clear();
        cards.clear();
        paymentsGoThrough = false;
    }

    public synchronized void setPaymentsGoThrough(boolean goThrough) {
        paymentsGoThrough = goThrough;
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        int code = 200;
        Object reply;
        synchronized (this) {
            log.add(method + " " + path + ("POST".equals(method) ? " " + body : query == null ? "" : "?" + query));
            try {
                if ("GET".equals(method) && path.startsWith("/fuelling/")) {
                    reply = fuelling(path.substring("/fuelling/".length()), parseQuery(query));
                } else if ("POST".equals(method) && path.startsWith("/pay/")) {
                    reply = pay(path.substring("/pay/".length()), body);
                } else {
                    throw new Fail(404, "unknown_path");
                }
            } catch (Fail e) {
                code = e.code;
                reply = map("status", "error", "error", e.getMessage());
            } catch (RuntimeException e) {
                code = 400;
                reply = map("status", "error", "error", "bad_request");
            }
        }
        byte[] bytes = GSON.toJson(reply).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- fuelling server

    private Object fuelling(String name, Map<String, String> q) {
        String imei = q.get("imei");
        switch (name) {
            case "get_gas_stations":
                return stationsAround(q);
            case "get_gas_stations_cluster":
                return stationsInBox(q);
            case "create_purchase":
                return createPurchase(imei, q);
            case "prepare_purchase":
                return preparePurchase(imei, q);
            case "confirm_purchase":
                return confirmPurchase(imei, q);
            case "check_purchase":
                Rec rec = order(imei, q.get("ref"));
                return rec == null ? error("e_oper_not_available") : map("st", "ok", "order", rec.order);
            case "purchase_history":
                return history(imei, Long.parseLong(q.get("start_date")), Long.parseLong(q.get("finish_date")));
            case "share_mastercard":
                return map("st", "ok", "amount", data.share_litres);
            default:
                throw new Fail(404, "unknown_path");
        }
    }

    private Object stationsAround(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        double dist = Double.parseDouble(q.get("dist"));
        List<GasStation> sp = new ArrayList<>();
        for (GasStation s : data.stations) {
            if (s.type.equals(q.get("type")) && km(lat, lon, s.lat, s.lon) <= dist) {
                sp.add(s);
            }
        }
        return map("st", "ok", "sp", sp);
    }

    private Object stationsInBox(Map<String, String> q) {
        double blLat = Double.parseDouble(q.get("bl_lat"));
        double blLon = Double.parseDouble(q.get("bl_lon"));
        double urLat = Double.parseDouble(q.get("ur_lat"));
        double urLon = Double.parseDouble(q.get("ur_lon"));
        int zoom = Integer.parseInt(q.get("zoom"));
        List<GasStation> sp = new ArrayList<>();
        for (GasStation s : data.stations) {
            if (s.type.equals(q.get("type")) && s.lat >= blLat && s.lat <= urLat && s.lon >= blLon && s.lon <= urLon) {
                sp.add(s);
            }
        }
        if (zoom >= data.cluster_zoom) {
            return map("st", "ok", "sp", sp);
        }
        // grid cells of 90 / 2^zoom degrees, a quarter of a map tile
        double cell = 90.0 / Math.pow(2, zoom);
        Map<String, List<GasStation>> cells = new LinkedHashMap<>();
        for (GasStation s : sp) {
            String key = Math.floor(s.lat / cell) + ":" + Math.floor(s.lon / cell);
            cells.computeIfAbsent(key, k -> new ArrayList<>()).add(s);
        }
        List<Cluster> clusters = new ArrayList<>();
        for (List<GasStation> group : cells.values()) {
            double lat = 0;
            double lon = 0;
            int online = 0;
            for (GasStation s : group) {
                lat += s.lat;
                lon += s.lon;
                online += s.isConnected() ? 1 : 0;
            }
            Cluster c = new Cluster();
            c.lat = lat / group.size();
            c.lon = lon / group.size();
            c.size = group.size();
            c.online = online;
            clusters.add(c);
        }
        return map("st", "ok", "cluster", clusters);
    }

    private Object createPurchase(String imei, Map<String, String> q) {
        GasStation station = station(q.get("sp"));
        if (station == null || !station.isConnected()) {
            return error("e_sp_not_ready");
        }
        GasStationDispenser pd = null;
        for (GasStationDispenser d : station.pds) {
            if (String.valueOf(d.number).equals(q.get("pd"))) {
                pd = d;
            }
        }
        if (pd == null) {
            return error("e_azs_pd_not_ready");
        }
        GasStationItem item = null;
        for (GasStationItem i : pd.items) {
            if (String.valueOf(i.id).equals(q.get("item"))) {
                item = i;
            }
        }
        if (item == null) {
            return error("e_azs_fuel_mismatch");
        }
        BigDecimal price = BigDecimal.valueOf(data.prices.get(String.valueOf(item.id)));
        BigDecimal qty;
        BigDecimal amt;
        if (q.containsKey("qty")) {
            qty = decimal(q.get("qty"));
            if (qty == null || qty.signum() < 0) {
                return error("e_qty_illegal");
            }
            if (qty.signum() == 0) {
                qty = BigDecimal.valueOf(data.full_tank_litres);
            }
            amt = qty.multiply(price);
        } else {
            amt = decimal(q.get("amount"));
            if (amt == null || amt.signum() <= 0) {
                return error("e_amt_illegal");
            }
            qty = amt.divide(price, 2, RoundingMode.HALF_UP);
        }
        Rec rec = new Rec();
        rec.imei = imei;
        rec.order = new Order();
        rec.order.ref = "ref-" + nextId++;
        rec.order.sp_id = station.id;
        rec.order.pd = pd.number;
        rec.order.item = item.id;
        rec.order.qty = qty.doubleValue();
        rec.order.amt = amt.setScale(2, RoundingMode.HALF_UP).toPlainString();
        rec.order.ccy = "UAH";
        setStatus(rec.order, "created", "Order created");
        orders.put(rec.order.ref, rec);
        return map("st", "ok", "order", rec.order);
    }

    private Object preparePurchase(String imei, Map<String, String> q) {
        Rec rec = order(imei, q.get("ref"));
        if (rec == null || "done".equals(rec.order.st)) {
            return error("e_oper_not_available");
        }
        boolean held = false;
        for (Card c : cards.getOrDefault(imei, List.of())) {
            held |= c.card_id.equals(q.get("card"));
        }
        if (!held) {
            return error("e_card_unknown");
        }
        rec.card = q.get("card");
        rec.cvv = new BigDecimal(rec.order.amt).compareTo(BigDecimal.valueOf(data.cvv_limit)) > 0;
        setStatus(rec.order, "prepared", "Card attached");
        return map("st", "ok", "order", rec.order, "confirm", rec.cvv ? "cvv" : "none");
    }

    private Object confirmPurchase(String imei, Map<String, String> q) {
        Rec rec = order(imei, q.get("ref"));
        if (rec == null || !"prepared".equals(rec.order.st)) {
            return error("e_oper_not_available");
        }
        String confirm = q.get("confirm");
        if (rec.cvv && (confirm == null || !confirm.matches("\\d{3}"))) {
            return error("e_cvv_illegal");
        }
        if (!paymentsGoThrough) {
            setStatus(rec.order, "declined", "Payment declined");
            return error("e_payment_declined");
        }
        setStatus(rec.order, "done", "Paid");
        return map("st", "ok", "order", rec.order);
    }

    private Object history(String imei, long from, long to) {
        List<Order> list = new ArrayList<>();
        Map<Integer, GasStation> points = new LinkedHashMap<>();
        for (Rec rec : orders.values()) {
            long time = rec.order.status.time;
            if (Objects.equals(rec.imei, imei) && time >= from && time <= to) {
                list.add(rec.order);
                points.put(rec.order.sp_id, station(String.valueOf(rec.order.sp_id)));
            }
        }
        return map("st", "ok", "orders", list, "points", new ArrayList<>(points.values()));
    }

    // ---- card server

    private Object pay(String action, String body) {
        if (!List.of("add_card", "get_card_list", "del_card").contains(action)) {
            throw new Fail(404, "unknown_path");
        }
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        String device = string(req, "hash_device");
        if (!action.equals(string(req, "action")) || isEmpty(string(req, "merchant_id")) || isEmpty(device)) {
            throw new Fail(400, "bad_request");
        }
        List<Card> list = cards.computeIfAbsent(device, k -> new ArrayList<>());
        switch (action) {
            case "add_card":
                String number = string(req, "card");
                String cvv2 = string(req, "cvv2");
                if (number == null || !number.matches("\\d{13,19}") || !luhn(number) || isEmpty(string(req, "expdate"))
                        || cvv2 == null || !cvv2.matches("\\d{3}")) {
                    throw new Fail(400, "card_invalid");
                }
                for (Card c : list) {
                    c.default_card = false;
                }
                Card card = new Card();
                card.card_id = "card-" + nextId++;
                card.is_verify = true;
                card.default_card = true;
                list.add(card);
                return map("status", "success", "transaction_id", "tx-" + nextId++);
            case "get_card_list":
                return map("status", "success", "card_list", list);
            default:
                Card found = null;
                for (Card c : list) {
                    if (c.card_id.equals(string(req, "card_id"))) {
                        found = c;
                    }
                }
                if (found == null) {
                    throw new Fail(404, "card_not_found");
                }
                list.remove(found);
                return map("status", "success");
        }
    }

    // ---- helpers

    private Rec order(String imei, String ref) {
        Rec rec = orders.get(ref);
        return rec != null && Objects.equals(rec.imei, imei) ? rec : null;
    }

    private GasStation station(String id) {
        for (GasStation s : data.stations) {
            if (String.valueOf(s.id).equals(id)) {
                return s;
            }
        }
        return null;
    }

    private static void setStatus(Order order, String st, String info) {
        order.st = st;
        order.status = new Status();
        order.status.status = st;
        order.status.info = info;
        order.status.time = System.currentTimeMillis();
    }

    private static Map<String, Object> error(String err) {
        return map("st", "error", "err", err);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
        }
        return q;
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    // the card number's check digit, as card issuers compute it
    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : (d * 2 > 9 ? d * 2 - 9 : d * 2);
        }
        return sum % 10 == 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // great-circle distance in km
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
