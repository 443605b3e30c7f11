/*
 * An item with id and name; toString returns the name, or null when no name is set.
 */
package ru.yandex.yandexgas.api.model;

public class GasStationItem
{
    public Integer id;
    public String name;
    
    @Override
    public String toString()
    {
        return name;
    }
}
