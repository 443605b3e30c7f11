/*
 * Wraps the fuelling service's GET calls. Each public method builds an anonymous BaseTask bound to
 * the caller's listener and starts it on AsyncTask's thread pool, so the call returns at once and
 * several requests may run side by side. Inside the task, executeRequest formats the numbers and
 * passes three things to executeGetRequest: the path's string resource, the expected response
 * class and key/value pairs. executeGetRequest builds the URL through getUrl and hands the request
 * to HttpUtil. Both DecimalFormat fields are shared by all running tasks, which is why format
 * locks them.
 */
package ru.yandex.yandexgas.api;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.apache.http.client.methods.HttpGet;

import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.api.model.CheckPurchaseResponse;
import ru.yandex.yandexgas.api.model.CreatePurchaseResponse;
import ru.yandex.yandexgas.api.model.FuellingResponse;
import ru.yandex.yandexgas.api.model.GasStationsResponse;
import ru.yandex.yandexgas.api.model.PreparePurchaseResponse;
import ru.yandex.yandexgas.api.model.PurchaseHistoryResponse;
import ru.yandex.yandexgas.api.model.ShareMastercardResponse;
import ru.yandex.yandexgas.api.util.BaseTask;
import ru.yandex.yandexgas.api.util.HttpUtil;
import ru.yandex.yandexgas.api.util.OnCompletedListener;
import ru.yandex.yandexgas.application.YandexGasApplication;

public class FuellingAPI {

    /**
     * These select what count means in createPurchase: a money amount, a quantity, or a full tank,
     * for which count is ignored.
     */
    public final static int MEASURE_AMOUNT = 1;
    public final static int MEASURE_QUANTITY = 2;
    public final static int MEASURE_FULL = 3;

    /**
     * Kept for reading string resources on pool threads and passed to HttpUtil with every request.
     */
    private Context context;
    /**
     * Read once from resources. getUrl prepends it to each method's path by plain concatenation,
     * so host and path must join without a missing or doubled slash.
     */
    private final String host;
    private final DecimalFormat amountFormat;
    private final DecimalFormat coordFormat;

    public FuellingAPI(Context context) {
        this.context = context;
        host = context.getResources().getString(R.string.fuelling_api_host);
        // Allows at most two fraction digits and drops trailing zeros: 12.5 gives "12.5" and 40.0
        // gives "40". The separator is forced to '.' because the default locale may use a comma,
        // which would put "12,5" into the query.
        amountFormat = new DecimalFormat("#.##");
        DecimalFormatSymbols symbols = amountFormat.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        amountFormat.setDecimalFormatSymbols(symbols);

        // Allows up to six fraction digits for coordinates, so 37.61729999 becomes "37.6173",
        // again with '.' fixed regardless of locale.
        coordFormat = new DecimalFormat("#.######;-#.######");
        symbols = coordFormat.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        coordFormat.setDecimalFormatSymbols(symbols);
    }


    /**
     * Finds stations around one point. dist goes through amountFormat, so it is cut to two
     * decimals, a null lang is dropped from the query, and type is always "azs".
     */
    public void getGasStations(final double lat, final double lon, final double dist, final String lang,
                               final OnCompletedListener<GasStationsResponse> completedListener) {
        new BaseTask<GasStationsResponse>(completedListener) {
            @Override
            protected Object executeRequest() {
                return executeGetRequest(R.string.fuelling_api_get_gas_stations, GasStationsResponse.class,
                        "lon", format(coordFormat, lon), "lat", format(coordFormat, lat),
                        "dist", format(amountFormat, dist), "lang", lang, "type", "azs");

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Cluster variant: asks for stations inside the box spanned by the two corner points at the
     * given zoom, which is sent as a plain integer.
     */
    public void getGasStations(final double blLat, final double blLon, final double urLat, final double urLon, final int zoom, final String lang,
                               final OnCompletedListener<GasStationsResponse> completedListener) {
        new BaseTask<GasStationsResponse>(completedListener) {
            @Override
            protected Object executeRequest() {
                return executeGetRequest(R.string.fuelling_api_get_gas_stations_cluster, GasStationsResponse.class,
                        "bl_lon", format(coordFormat, blLon), "bl_lat", format(coordFormat, blLat),
                        "ur_lon", format(coordFormat, urLon), "ur_lat", format(coordFormat, urLat),
                        "zoom", String.valueOf(zoom), "lang", lang, "type", "azs");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * measureType decides which query key carries the count. An unknown value throws
     * IllegalArgumentException inside executeRequest on the pool thread, so this call itself still
     * returns normally.
     */
    public void createPurchase(final Integer gasStationId, final Integer dispenserId,
                               final int itemId, final int measureType, final double count,
                               final OnCompletedListener<CreatePurchaseResponse> completedListener) {
        new BaseTask<CreatePurchaseResponse>(completedListener) {
            @Override
            protected Object executeRequest() {
                // Formatted first so that MEASURE_FULL can overwrite it. For example,
                // MEASURE_AMOUNT with 500.0 sends amount=500, and MEASURE_QUANTITY with 20.25
                // sends qty=20.25.
                String countStr = format(amountFormat, count);
                String countTypeStr;
                switch (measureType) {
                    case MEASURE_AMOUNT:
                        countTypeStr = "amount";
                        break;
                    case MEASURE_QUANTITY:
                        countTypeStr = "qty";
                        break;
                    case MEASURE_FULL:
                        // a zero quantity requests a full tank
                        countTypeStr = "qty";
                        // Written as a literal; amountFormat would render zero as "0".
                        countStr = "0.00";
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
                return executeGetRequest(R.string.fuelling_api_create_purchase, CreatePurchaseResponse.class,
                        "sp", String.valueOf(gasStationId), "pd", String.valueOf(dispenserId),
                        "item", String.valueOf(itemId), countTypeStr, countStr);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends a purchase reference with the chosen card; getUrl leaves out a null card.
     */
    public void preparePurchase(final String purchaseReference, final String card,
                                final OnCompletedListener<PreparePurchaseResponse> completedListener) {
        new BaseTask<PreparePurchaseResponse>(completedListener) {

            @Override
            protected Object executeRequest() {
                return executeGetRequest(R.string.fuelling_api_prepare_purchase, PreparePurchaseResponse.class,
                        "ref", purchaseReference, "card", card);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With a null confirm only ref is sent; otherwise confirm follows as a second parameter.
     */
    public void confirmPurchase(final String purchaseReference, final String confirm,
                                final OnCompletedListener<FuellingResponse> completedListener) {
        new BaseTask<FuellingResponse>(completedListener) {

            @Override
            protected Object executeRequest() {
                return confirm == null ?
                        executeGetRequest(R.string.fuelling_api_confirm_purchase, FuellingResponse.class,
                                "ref", purchaseReference) :
                        executeGetRequest(R.string.fuelling_api_confirm_purchase, FuellingResponse.class,
                                "ref", purchaseReference, "confirm", confirm);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Queries the state of a purchase by its reference alone.
     */
    public void checkPurchase(final String purchaseReference, final OnCompletedListener<FuellingResponse> completedListener) {
        new BaseTask<FuellingResponse>(completedListener) {

            @Override
            protected Object executeRequest() {
                return executeGetRequest(R.string.fuelling_api_check_purchase, CheckPurchaseResponse.class,
                        "ref", purchaseReference);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Both bounds are sent as their decimal long values under start_date and finish_date, with no
     * range check made here.
     */
    public void getPurchaseHistory(final long startDate,final long endDate,
                                   final OnCompletedListener<PurchaseHistoryResponse> completedListener) {
        new BaseTask<PurchaseHistoryResponse>(completedListener) {

            @Override
            protected Object executeRequest() {
                return executeGetRequest(R.string.fuelling_api_purchase_history, PurchaseHistoryResponse.class,
                        "start_date", String.valueOf(startDate), "finish_date", String.valueOf(endDate));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes no arguments, so the query holds only the appkey and imei pairs that getUrl always
     * adds.
     */
    public void getShareMastercard(final OnCompletedListener<ShareMastercardResponse> completedListener) {
        new BaseTask<ShareMastercardResponse>(completedListener) {

            @Override
            protected Object executeRequest() {
                return executeGetRequest(R.string.fuelling_api_share_mastercard, ShareMastercardResponse.class);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The tasks run at once on the pool and DecimalFormat is not thread-safe, so each call holds
     * the shared format's lock.
     */
    private static String format(DecimalFormat format, double value) {
        synchronized (format) {
            return format.format(value);
        }
    }

    /**
     * Runs synchronously on the task's pool thread. It builds the URL, issues the GET through
     * HttpUtil with the class to parse into, and returns only the parsed body, dropping the rest
     * of the HeadersResponse.
     */
    private Object executeGetRequest(int methodResId, Class<?> clazz, String ... arguments) {
        String url = getUrl(methodResId, arguments);
        final HttpGet request = new HttpGet(url);
        final HttpUtil.HeadersResponse response = HttpUtil.doRequestWithHeaders(context, request, clazz);
        return response.response;
    }
    
    // arguments are key/value pairs; a pair with a null key or value is skipped
    private String getUrl(int pathResId, String ... arguments) {
        String url = getUrl(pathResId);
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        // appkey and imei come before the caller's pairs on every request.
        builder.appendQueryParameter("appkey", context.getString(R.string.fuelling_api_appkey));
        builder.appendQueryParameter("imei", YandexGasApplication.getInstance().getUniqueId());
        // Integer division drops an unpaired trailing argument: ("ref", "r1", "card") appends only
        // ref=r1.
        for (int i = 0; i < (arguments.length / 2); i++) {
            if (arguments[2 * i] != null && arguments[2 * i + 1] != null) {
                builder.appendQueryParameter(arguments[2 * i], arguments[2 * i + 1]);
            }
        }
        final Uri uri = builder.build();
        return uri.toString();
    }


    private String getUrl(int pathResId) {
        // Resolved on each call, so every method's path lives in string resources beside the host.
        final String path = context.getString(pathResId);
        return host + path;
    }
}
