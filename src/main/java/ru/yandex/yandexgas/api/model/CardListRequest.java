/*
 * Request for the card list; it only sets action to "get_card_list" on top of PayRequest's fields.
 */
package ru.yandex.yandexgas.api.model;

public class CardListRequest extends PayRequest
{
    public CardListRequest()
    {
        action = "get_card_list";
    }
}
