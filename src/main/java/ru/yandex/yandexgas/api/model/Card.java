/*
 * One entry of a card list: its card_id and two Boolean flags, each null when absent.
 */
package ru.yandex.yandexgas.api.model;

public class Card
{
    public String card_id;
    public Boolean is_verify;
    public Boolean default_card;
}
