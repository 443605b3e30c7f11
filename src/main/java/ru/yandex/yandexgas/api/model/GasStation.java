/*
 * A station with its location, minimum amount, item list and per-dispenser lists in pds.
 * isConnected is true only when connected equals 1, compared with Integer.equals, so a null or any
 * other value gives false.
 */
package ru.yandex.yandexgas.api.model;

import java.util.List;

public class GasStation
{
    public static final Integer GAS_STATION_CONNECTED = 1;
    
    public Integer id;
    public String company;
    
    public String type;
    public String name;
    public String address;
    
    public Double min_amount;
    
    public Double lat;
    public Double lon;
    
    public Integer connected;
    
    public List<GasStationItem> items;
    
    public List<GasStationDispenser> pds;
    
    public boolean isConnected()
    {
        return GAS_STATION_CONNECTED.equals(connected);
    }
}
