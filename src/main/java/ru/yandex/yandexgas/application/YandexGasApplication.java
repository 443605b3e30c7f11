/*
 * Sets up process-wide state: onCreate starts the AppMetrica and Adjust SDKs, installs a URL
 * handler factory for http, and builds the settings and the two API objects kept in static fields
 * for the static getters. It also derives a unique id on the first request for it and stores it
 * through the settings. The http handler wraps the platform one, so map printer URLs are rewritten
 * and each connection it opens carries language headers from the default locale.
 */
package ru.yandex.yandexgas.application;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.SecureRandom;
import java.util.Locale;

import ru.yandex.yandexgas.api.FuellingAPI;
import ru.yandex.yandexgas.api.PayAPI;

public class YandexGasApplication extends Application
{
    /**
     * The static fields are null until onCreate runs, so getters called earlier return null.
     */
    private static YandexGasApplication instance;
    
    private static FuellingAPI fuellingAPI;
    
    private static PayAPI payAPI;
    
    private static YandexGasSettings settings;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        String apiKey = "YOUR_APPMETRICA_API_KEY";
        // Initializing the AppMetrica SDK.
        YandexMetrica.initialize(getApplicationContext(), apiKey);
        
        // URL.setURLStreamHandlerFactory may be set only once per process, and a second call
        // throws an Error, so this call belongs in Application.onCreate.
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory()
        {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol)
            {
                // Returning null for any protocol other than http lets URL fall back to its
                // built-in handler, so https is left as is.
                URLStreamHandler handler = null;
                
                try
                {
                    if ("http".equals(protocol))
                    {
                        // The platform's http handler class differs by release: the libcore one
                        // below KitKat and the okhttp one from KitKat on. A failed load surfaces
                        // as a RuntimeException rather than leaving http without a handler.
                        URLStreamHandler httpHandler =
                                (URLStreamHandler) Class.forName(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "libcore.net.http.HttpHandler"
                                        : "com.android.okhttp.HttpHandler").newInstance();
                        handler = wrap(httpHandler);
                    }
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
                
                return handler;
            }
        });
        
        // settings is assigned before instance, so getUniqueId works as soon as getInstance
        // returns non-null.
        settings = new YandexGasSettings(this);
        
        instance = this;
        
        fuellingAPI = new FuellingAPI(this);
        payAPI = new PayAPI(this);

        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig adjustConfig = new AdjustConfig(this, appToken, environment);
        adjustConfig.setLogLevel(LogLevel.INFO);
        Adjust.onCreate(adjustConfig);
    }

    /**
     * Builds the id from the telephony device id, when there is one, followed by 32 random
     * characters from 0-9, a-z and A-Z. It then stores the id, so later calls read it back.
     */
    private String createUniqueId()
    {
        StringBuilder uniqueId = new StringBuilder();
        String deviceId = getTelephonyDeviceId();
        if (deviceId != null)
        {
            uniqueId.append(deviceId);
        }
        
        SecureRandom random = new SecureRandom();
        for (int k = 0; k < 32; k++)
        {
            // nextInt(62) maps onto three ranges: for example, 7 gives '7', 12 gives 'c' (2 past
            // 'a') and 40 gives 'E' (4 past 'A').
            int i = random.nextInt(62);
            if (i < 10)
                uniqueId.append((char) ('0' + i));
            else if (i < 36)
                uniqueId.append((char) ('a' + i - 10));
            else
                uniqueId.append((char) ('A' + i - 36));
        }
        
        String uniqueIdValue = uniqueId.toString();
        // apply updates the in-memory preferences at once, so getUniqueId can read the value
        // straight after this call, before the disk write finishes.
        settings.setUniqueId(uniqueIdValue);
        return uniqueIdValue;
    }

    /**
     * getDeviceId returns null when no identifier is available; the unique id is then only the 32
     * random characters.
     */
    public String getTelephonyDeviceId()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();

    }

    /**
     * Creates and stores the id on the first call only; later calls return the same stored string.
     */
    public String getUniqueId()
    {
        if (!settings.hasUniqueId())
        {
            createUniqueId();
        }
        
        return settings.getUniqueId();
    }
    
    public static YandexGasApplication getInstance()
    {
        return instance;
    }
    
    public static FuellingAPI getFuellingAPI()
    {
        return fuellingAPI;
    }
    
    public static PayAPI getPayAPI()
    {
        return payAPI;
    }
    
    public static YandexGasSettings getSettings()
    {
        return settings;
    }
    
    /**
     * Wraps a platform handler: parsing rewrites printer links, and connections are opened by the
     * wrapped handler and then given locale headers.
     */
    private static URLStreamHandler wrap(final URLStreamHandler streamHandler)
    {
        return new URLStreamHandler()
        {
            @Override
            protected void parseURL(final URL url, final String spec, final int start, final int end)
            {
                String link = spec;
                // Only specs containing the printer path are changed; all others parse as given.
                if (link.contains("api.mobile.maps.yandex.net/mapkit/printer"))
                {
                    String language = Locale.getDefault().getLanguage();
                    
                    // An empty language means no rewrite. Otherwise the query begins with lang set
                    // to the language and the fixed country UA, e.g. ru-UA, and the original
                    // parameters follow the ampersand.
                    if (!TextUtils.isEmpty(language))
                    {
                        String country = "UA";
                        link = link.replace("api.mobile.maps.yandex.net/mapkit/printer?",
                                String.format("api.mobile.maps.yandex.net/printer_ua?lang=%s-%s&", language, country));
                    }
                }
                // Parsing goes through URLStreamHandler's default parseURL, not the wrapped
                // handler's.
                // end moves with the rewrite, which lengthens the spec.
                super.parseURL(url, link, start, end + link.length() - spec.length());
            }
            
            @Override
            protected URLConnection openConnection(final URL url) throws IOException
            {
                try
                {
                    String language = Locale.getDefault().getLanguage();
                    String country = Locale.getDefault().getCountry();
                    
                    // openConnection is protected on URLStreamHandler, so it is looked up by
                    // reflection and made accessible before being called on the wrapped handler.
                    Method openConnectionMethod = URLStreamHandler.class.getDeclaredMethod("openConnection", URL.class);
                    openConnectionMethod.setAccessible(true);
                    
                    URLConnection conn = (URLConnection) openConnectionMethod.invoke(streamHandler, url);
                    // For an en_US locale this adds lang "en-us" and Accept-Language "en-US"; the
                    // country is lower-cased in the first header only, and an empty country leaves
                    // a trailing dash, as in "ru-".
                    conn.addRequestProperty("lang", String.format("%s-%s", language, country.toLowerCase()));
                    conn.addRequestProperty("Accept-Language", String.format("%s-%s", language, country));
                    return conn;
                }
                catch (NoSuchMethodException e)
                {
                    throw new RuntimeException(e);
                }
                catch (IllegalAccessException e)
                {
                    throw new RuntimeException(e);
                }
                catch (IllegalArgumentException e)
                {
                    throw new RuntimeException(e);
                }
                catch (InvocationTargetException e)
                {
                    // An IOException from the wrapped handler is rethrown unchanged, so callers
                    // see the normal I/O failure; any other cause is wrapped in a
                    // RuntimeException.
                    if (e.getTargetException() instanceof IOException)
                    {
                        throw (IOException) e.getTargetException();
                    }
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
