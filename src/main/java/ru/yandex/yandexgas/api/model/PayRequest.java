/*
 * Fields common to every card request; each subclass sets action in its own constructor.
 */
package ru.yandex.yandexgas.api.model;

public class PayRequest
{
    public String merchant_id;
    public String hash_device;
    public String action;
}
