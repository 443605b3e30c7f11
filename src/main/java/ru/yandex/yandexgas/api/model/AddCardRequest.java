/*
 * Carries the card-adding request: card fields on top of PayRequest's, with the constructor fixing
 * action to "add_card".
 */
package ru.yandex.yandexgas.api.model;

public class AddCardRequest extends PayRequest
{
    public String card;
    public String expdate;
    public String cvv2;
    public Boolean data_s_s;
    
    public AddCardRequest()
    {
        action = "add_card";
    }
}
