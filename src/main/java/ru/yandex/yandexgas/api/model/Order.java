/*
 * One order: its request fields, with amounts kept as strings, plus a station, an item and a
 * status object held next to them.
 */
package ru.yandex.yandexgas.api.model;

public class Order
{
    public Integer sp_id;
    public Integer pd;
    public Integer item;
    public Double qty;
    
    public String st;
    public String ref;
    public String amt;
    public String ccy;
    public String fee;
    public String card_info;
    
    // additional info
    public GasStation gasStation;
    public GasStationItem gasStationItem;
    public Status status;
}
