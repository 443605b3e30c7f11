/*
 * Request to delete the card given by card_id, with the constructor setting action to "del_card".
 */
package ru.yandex.yandexgas.api.model;

public class DelCardRequest extends PayRequest
{
    public String card_id;
    
    public DelCardRequest()
    {
        action = "del_card";
    }
}
