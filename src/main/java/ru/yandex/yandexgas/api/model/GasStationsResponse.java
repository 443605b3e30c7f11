/*
 * Station search result: two status strings plus the cluster and sp lists.
 */
package ru.yandex.yandexgas.api.model;

import java.util.List;

public class GasStationsResponse
{
    public String st;
    public String oper;
    
    public List<Cluster> cluster;
    
    public List<GasStation> sp;
}
