/*
 * Sends card operations to the payment service. Each public method builds a request object inside
 * a BaseTask bound to the caller's listener and runs it on AsyncTask's thread pool.
 * executePostRequest fills the merchant and device fields shared by all requests, serializes the
 * object with Gson as a JSON body, and posts it to host plus the resource path. The parsed object
 * comes back from HttpUtil.doRequest. The card methods pass no query arguments, so their URLs
 * carry only the path.
 */
package ru.yandex.yandexgas.api;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.api.model.AddCardRequest;
import ru.yandex.yandexgas.api.model.AddCardResponse;
import ru.yandex.yandexgas.api.model.CardListRequest;
import ru.yandex.yandexgas.api.model.CardListResponse;
import ru.yandex.yandexgas.api.model.DelCardRequest;
import ru.yandex.yandexgas.api.model.PayRequest;
import ru.yandex.yandexgas.api.model.PayResponse;
import ru.yandex.yandexgas.api.util.BaseTask;
import ru.yandex.yandexgas.api.util.HttpUtil;
import ru.yandex.yandexgas.api.util.OnCompletedListener;
import ru.yandex.yandexgas.application.YandexGasApplication;

public class PayAPI {

    private Context context;
    private final String host;
    /**
     * Gson instances are thread-safe, so this one is shared by all concurrent tasks.
     */
    private final Gson gson = new Gson();

    public PayAPI(Context context) {
        this.context = context;
        host = context.getResources().getString(R.string.pay_api_host);
    }

    public void cardList(final OnCompletedListener<CardListResponse> completedListener) {
        new BaseTask<CardListResponse>(completedListener) {
            @Override
            protected Object executeRequest() {
                // The request has no fields of its own set here; executePostRequest supplies
                // merchant_id and hash_device.
                return executePostRequest(R.string.pay_api_card_list, new CardListRequest(), CardListResponse.class);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * cvv2 may be null. data_s_s is true exactly when a cvv2 is given, and a null cvv2 field is
     * then left out of the JSON, since Gson skips nulls by default.
     */
    public void addCard(final String card, final String cvv2, final String expireDate,
                        final OnCompletedListener<AddCardResponse> completedListener) {
        new BaseTask<AddCardResponse>(completedListener) {
            @Override
            protected Object executeRequest() {
                AddCardRequest request = new AddCardRequest();
                request.card = card;
                request.data_s_s = cvv2 != null;
                request.cvv2 = cvv2;
                request.expdate = expireDate;
                return executePostRequest(R.string.pay_api_add_card, request, AddCardResponse.class);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes a card by its id and parses the reply as the generic PayResponse.
     */
    public void delCard(final String cardId, final OnCompletedListener<PayResponse> completedListener) {
        new BaseTask<PayResponse>(completedListener) {
            @Override
            protected Object executeRequest() {
                DelCardRequest request = new DelCardRequest();
                request.card_id = cardId;
                return executePostRequest(R.string.pay_api_del_card, request, PayResponse.class);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Object executeGetRequest(int methodResId, Class<?> clazz, String ... arguments) {
        String url = getUrl(methodResId, arguments);
        final HttpGet request = new HttpGet(url);
        final HttpUtil.HeadersResponse response = HttpUtil.doRequestWithHeaders(context, request, clazz);
        return response.response;
    }

    /**
     * The two shared fields are written into the caller's object before serialization, so any
     * values set there by the caller are overwritten. Unlike executeGetRequest, it returns
     * doRequest's result directly instead of unwrapping a HeadersResponse.
     */
    private Object executePostRequest(int methodResId, PayRequest requestObject, Class<?> responseClass, String ... arguments) {
        HttpPost request = new HttpPost(getUrl(methodResId, arguments));
        requestObject.merchant_id = context.getString(R.string.pay_api_merchant_id);
        requestObject.hash_device = YandexGasApplication.getInstance().getUniqueId();
        // The byte entity carries no content type itself, so this header is what marks the body as
        // JSON.
        request.setHeader("Content-Type", "application/json");
        request.setEntity(new ByteArrayEntity(gson.toJson(requestObject).getBytes()));
        return HttpUtil.doRequest(context, request, responseClass);
    }

    // arguments are key/value pairs; a pair with a null key or value is skipped
    private String getUrl(int pathResId, String ... arguments) {
        // Unlike FuellingAPI, it appends no fixed appkey or device parameters; the device identity
        // travels in the JSON body as hash_device instead.
        String url = getUrl(pathResId);
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        // Pairs are read two at a time; an odd trailing argument or a pair with a null member is
        // skipped.
        for (int i = 0; i < (arguments.length / 2); i++) {
            if (arguments[2 * i] != null && arguments[2 * i + 1] != null) {
                builder.appendQueryParameter(arguments[2 * i], arguments[2 * i + 1]);
            }
        }
        final Uri uri = builder.build();
        return uri.toString();
    }

    private String getUrl(int pathResId) {
        // Host and path are joined by plain concatenation, as in FuellingAPI.
        final String path = context.getString(pathResId);
        return host + path;
    }
}
