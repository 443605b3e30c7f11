/*
 * Response to checking a purchase: FuellingResponse's fields plus one Order.
 */
package ru.yandex.yandexgas.api.model;

public class CheckPurchaseResponse extends FuellingResponse
{
    public Order order;
}
