/*
 * Response carrying the Card entries in card_list alongside PayResponse's fields.
 */
package ru.yandex.yandexgas.api.model;

import java.util.List;

public class CardListResponse extends PayResponse
{
    public List<Card> card_list;
}
