/*
 * Response to creating a purchase: an Order plus a counted Boolean, on top of FuellingResponse's
 * fields.
 */
package ru.yandex.yandexgas.api.model;

public class CreatePurchaseResponse extends FuellingResponse
{
    public Order order;
    public Boolean counted;
}
