/*
 * Response to preparing a purchase: an Order and a confirm string.
 */
package ru.yandex.yandexgas.api.model;

public class PreparePurchaseResponse extends FuellingResponse
{
    public Order order;
    public String confirm;
}
