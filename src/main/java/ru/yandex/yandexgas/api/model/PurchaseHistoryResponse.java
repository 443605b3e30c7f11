/*
 * Purchase history: the stations in points and the orders in orders.
 */
package ru.yandex.yandexgas.api.model;

import java.util.List;

public class PurchaseHistoryResponse extends FuellingResponse
{
    public List<GasStation> points;
    public List<Order> orders;
}
