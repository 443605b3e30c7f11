/*
 * A map cluster with coordinates and two counts; hasOnlinePoints is false when online is null,
 * zero or negative.
 */
package ru.yandex.yandexgas.api.model;

public class Cluster
{
    public Double lat;
    public Double lon;
    
    public Integer online;
    public Integer size;
    
    public boolean hasOnlinePoints()
    {
        return (online != null) && (online > 0);
    }
}
