/*
 * Persists app state in one private SharedPreferences file: the unique id, the stored card number
 * and id, measure and gas types, the last map position, share liters, the refuel count and a
 * rating flag. Each setter writes with apply, so new values are visible in memory at once while
 * the disk write runs in the background. Several values have has-checks because their getters fall
 * back to defaults such as null, -1 or 0 when the key is missing.
 */
package ru.yandex.yandexgas.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yandex.mapkit.geometry.Point;

public class YandexGasSettings
{
    private static final String PREFERENCES = "MainPreferences";
    
    private static final String PREFERENCE_UNIQUE_ID = "UniqueId";
    
    private static final String PREFERENCE_FIRST_LAUNCH = "FirstLaunch";
    
    private static final String PREFERENCE_MEASURE_TYPE = "MeasureType";
    private static final String PREFERENCE_GAS_TYPE = "GasType";
    private static final String PREFERENCE_PURCHASE_COUNT = "PurchaseCount";
    private static final String PREFERENCE_CARD_NUMBER = "CardNumber";
    private static final String PREFERENCE_CARD_ID = "CardId";
    private static final String PREFERENCE_ADD_CARD_POSTPONED = "AddCardPostponed";
    
    private static final String PREFERENCE_LAST_POINT_LAT = "LastPointLat";
    private static final String PREFERENCE_LAST_POINT_LON = "LastPointLon";
    private static final String PREFERENCE_LAST_POINT_ZOOM = "LastPointZoom";
    
    private static final String PREFERENCE_MASTERCARD_SHARE_LITERS = "MastercardShareLiters";
    private static final String PREFERENCE_MASTERCARD_SHARE_UPDATE_TIME = "MastercardShareUpdateTime";
    
    private static final String PREFERENCE_REFUEL_COUNT = "TotalRefuelCount";
    private static final String PREFERENCE_IS_APP_RATED = "IsAppRated";


    /**
     * With a threshold of 1, isNeedToAskRating turns true after the first addRefuelCount.
     */
    private static final int REFUEL_COUNT_TO_RATE = 1;

    private SharedPreferences preferences;

    public YandexGasSettings(Context context)
    {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
    
    public boolean hasUniqueId()
    {
        return preferences.contains(PREFERENCE_UNIQUE_ID);
    }
    
    public void setUniqueId(String uniqueId)
    {
        preferences.edit().putString(PREFERENCE_UNIQUE_ID, uniqueId).apply();
    }
    
    public String getUniqueId()
    {
        return preferences.getString(PREFERENCE_UNIQUE_ID, null);
    }
    
    /**
     * True only when both the number and the id are stored; setCardData writes the two together in
     * one edit.
     */
    public boolean hasCardNumber()
    {
        return preferences.getString(PREFERENCE_CARD_NUMBER, null) != null && preferences.getString(PREFERENCE_CARD_ID, null) != null;
    }
    
    public void setCardData(String cardNumber, String cardId)
    {
        preferences.edit().putString(PREFERENCE_CARD_NUMBER, cardNumber).putString(PREFERENCE_CARD_ID, cardId).apply();
    }
    
    /**
     * Shows only the last four characters, stars the rest, and groups them in fours when the
     * length is a multiple of 4. For example, 16 digits give "**** **** **** " plus the last four,
     * while 15 digits give eleven stars and the last four with no spaces. Four or fewer characters
     * come back unmasked, and null or empty is returned as is.
     */
    public String getMaskedCardNumber()
    {
        String cardNumber = getRawCardNumber();
        if (!TextUtils.isEmpty(cardNumber))
        {
            StringBuilder maskedCardNumber = new StringBuilder();
            boolean addSpaces = (cardNumber.length() % 4 == 0);
            for (int i = 0; i < cardNumber.length(); i++)
            {
                // The check i != 0 keeps a space off the front; spaces go before indices 4, 8, 12
                // and so on.
                if (addSpaces && (i % 4 == 0) && (i != 0))
                {
                    maskedCardNumber.append(" ");
                }
                
                // The test i + 4 < length stars every index except the final four.
                if (i + 4 < cardNumber.length())
                {
                    maskedCardNumber.append("*");
                }
                else
                {
                    maskedCardNumber.append(cardNumber.charAt(i));
                }
            }
            
            cardNumber = maskedCardNumber.toString();
        }
        
        return cardNumber;
    }
    
    public String getRawCardNumber()
    {
        return preferences.getString(PREFERENCE_CARD_NUMBER, null);
    }
    
    public String getCardId()
    {
        return preferences.getString(PREFERENCE_CARD_ID, null);
    }
    
    public boolean hasMeasureType()
    {
        return preferences.contains(PREFERENCE_MEASURE_TYPE);
    }
    
    public void setMeasureType(int measureType)
    {
        preferences.edit().putInt(PREFERENCE_MEASURE_TYPE, measureType).apply();
    }
    
    /**
     * -1 marks an unset measure type, so check hasMeasureType first or handle -1.
     */
    public int getMeasureType()
    {
        return preferences.getInt(PREFERENCE_MEASURE_TYPE, -1);
    }
    
    public boolean hasGasType()
    {
        return preferences.contains(PREFERENCE_GAS_TYPE);
    }
    
    public void setGasType(String gasType)
    {
        preferences.edit().putString(PREFERENCE_GAS_TYPE, gasType).apply();
    }
    
    public String getGasType()
    {
        return preferences.getString(PREFERENCE_GAS_TYPE, null);
    }
    
    public boolean hasPurchaseCount()
    {
        return preferences.contains(PREFERENCE_PURCHASE_COUNT);
    }
    
    /**
     * The count is stored as a string, so a caller needing a number must parse it.
     */
    public void setPurchaseCount(String purchaseCount)
    {
        preferences.edit().putString(PREFERENCE_PURCHASE_COUNT, purchaseCount).apply();
    }
    
    public String getPurchaseCount()
    {
        return preferences.getString(PREFERENCE_PURCHASE_COUNT, null);
    }
    
    public void setAddCardPostponed(boolean doAddLater)
    {
        preferences.edit().putBoolean(PREFERENCE_ADD_CARD_POSTPONED, doAddLater).apply();
    }
    
    public boolean isAddCardPostponed()
    {
        return preferences.getBoolean(PREFERENCE_ADD_CARD_POSTPONED, false);
    }
    
    public void setFirstLaunch(boolean firstLaunch)
    {
        preferences.edit().putBoolean(PREFERENCE_FIRST_LAUNCH, firstLaunch).apply();
    }
    
    /**
     * Defaults to true until setFirstLaunch(false) has been written.
     */
    public boolean isFirstLaunch()
    {
        return preferences.getBoolean(PREFERENCE_FIRST_LAUNCH, true);
    }
    
    /**
     * Coordinates are narrowed from double to float before storing, so the point read back can
     * differ slightly from the one saved.
     */
    public void setLastPoint(Point point, float zoom)
    {
        preferences.edit().putFloat(PREFERENCE_LAST_POINT_LAT, (float) point.getLatitude())
                .putFloat(PREFERENCE_LAST_POINT_LON, (float) point.getLongitude()).putFloat(PREFERENCE_LAST_POINT_ZOOM, zoom).apply();
    }
    
    public boolean hasLastPoint()
    {
        return preferences.contains(PREFERENCE_LAST_POINT_LAT) && preferences.contains(PREFERENCE_LAST_POINT_LON)
                && preferences.contains(PREFERENCE_LAST_POINT_ZOOM);
    }
    
    /**
     * Missing keys give 0, 0, so call hasLastPoint first to tell a saved point from none.
     */
    public Point getLastPoint()
    {
        return new Point(preferences.getFloat(PREFERENCE_LAST_POINT_LAT, 0f), preferences.getFloat(PREFERENCE_LAST_POINT_LON, 0f));
    }
    
    public float getLastPointZoom()
    {
        return preferences.getFloat(PREFERENCE_LAST_POINT_ZOOM, 0f);
    }
    
    /**
     * Liters and time are written in one edit so they stay paired; both default to 0.
     */
    public void setMastercardShareLiters(int liters, long time)
    {
        preferences.edit().putInt(PREFERENCE_MASTERCARD_SHARE_LITERS, liters).putLong(PREFERENCE_MASTERCARD_SHARE_UPDATE_TIME, time).apply();
    }
    
    public int getMastercardShareLiters()
    {
        return preferences.getInt(PREFERENCE_MASTERCARD_SHARE_LITERS, 0);
    }
    
    public long getMastercardShareUpdateTime()
    {
        return preferences.getLong(PREFERENCE_MASTERCARD_SHARE_UPDATE_TIME, 0);
    }
    
    /**
     * Reads the count, adds one and writes it back, then returns the new value; the first call on
     * a fresh install returns 1.
     */
    public int addRefuelCount()
    {
        int refuelCount = preferences.getInt(PREFERENCE_REFUEL_COUNT, 0);
        refuelCount ++;
        preferences.edit().putInt(PREFERENCE_REFUEL_COUNT, refuelCount).apply();
        return refuelCount;
    }

    /**
     * True only while the app is not marked as rated and at least REFUEL_COUNT_TO_RATE refuels
     * have been counted; after setAppRated it stays false.
     */
    public boolean isNeedToAskRating()
    {
        int refuelCount = preferences.getInt(PREFERENCE_REFUEL_COUNT, 0);
        boolean isRated = preferences.getBoolean(PREFERENCE_IS_APP_RATED, false);

        return !isRated && refuelCount >= REFUEL_COUNT_TO_RATE;
    }

    public void setAppRated()
    {
        preferences.edit().putBoolean(PREFERENCE_IS_APP_RATED, true).apply();
    }
}
