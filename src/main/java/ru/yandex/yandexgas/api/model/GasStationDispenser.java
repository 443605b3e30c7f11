/*
 * A dispenser by number with the items it lists, as held in GasStation.pds.
 */
package ru.yandex.yandexgas.api.model;

import java.util.List;

public class GasStationDispenser
{
    public Integer number;
    
    public List<GasStationItem> items;
}
