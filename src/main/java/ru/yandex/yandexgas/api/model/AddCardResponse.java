/*
 * Response to adding a card: PayResponse's fields plus a transaction_id string.
 */
package ru.yandex.yandexgas.api.model;

public class AddCardResponse extends PayResponse
{
    public String transaction_id;
}
