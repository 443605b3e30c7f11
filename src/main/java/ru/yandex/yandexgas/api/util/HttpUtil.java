/*
 * Sends one Apache-style request through a fresh OkApacheClient, keeps all response headers, and
 * parses a successful body into the given class with one shared Gson. Failure paths never throw;
 * they leave response null: a 401, any status of 300 or more, a null respClass, or any Throwable.
 * doRequest makes the same call and drops the headers.
 */
package ru.yandex.yandexgas.api.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.apache.OkApacheClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpUtil
{
    private static final String TAG = HttpUtil.class.getSimpleName();
    
    private static final Gson gson = new Gson();
    
    public static final String ENCODING = "UTF-8";
    
    public static class HeadersResponse
    {
        public Header[] headers;
        public Object response;
    }
    
    /**
     * Only the parsed object comes back, so a 401, a 302 and a thrown error all look the same
     * here: null.
     */
    public static Object doRequest(Context context, HttpUriRequest request, Class<?> respClass)
    {
        return doRequestWithHeaders(context, request, respClass).response;
    }
    
    public static HeadersResponse doRequestWithHeaders(Context context, HttpUriRequest request, Class<?> respClass)
    {
        HttpClient client = new OkApacheClient();
        HeadersResponse result = new HeadersResponse();
        HttpEntity entity = null;
        try
        {
            HttpResponse resp = client.execute(request);
            result.headers = resp.getAllHeaders();
            
            // A 401 has its own branch but ends like any other code of 300 or more; for example,
            // 302 or 500 also give null, while 200 goes on to parsing.
            int statusCode = resp.getStatusLine().getStatusCode();
            if (statusCode == 401)
            {
                result.response = null;
            }
            else if (statusCode >= 300)
            {
                result.response = null;
            }
            else
            {
                entity = resp.getEntity();
                InputStream is = null;
                try
                {
                    is = entity.getContent();
                    if (respClass != null)
                    {
                        // Gson reads straight from the stream into respClass; JSON that does not
                        // fit throws and lands in the catch below.
                        result.response = gson.fromJson(new InputStreamReader(is), respClass);
                    }
                    else
                    {
                        result.response = null;
                    }
                }
                finally
                {
                    if (is != null)
                    {
                        is.close();
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Catching Throwable means errors end here too; headers stay null if execute itself
            // failed.
            Log.e(TAG, t.toString(), t);
            result.response = null;
        }
        finally
        {
            // consumeContent runs on every path that got an entity, after the stream is closed, so
            // the body is fully released.
            if (entity != null)
            {
                try
                {
                    entity.consumeContent();
                }
                catch (IOException e)
                {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        
        return result;
    }
}
