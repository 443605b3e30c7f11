/*
 * FuellingResponse with one Integer amount, null when absent.
 */
package ru.yandex.yandexgas.api.model;

public class ShareMastercardResponse extends FuellingResponse
{
    public Integer amount;
}
