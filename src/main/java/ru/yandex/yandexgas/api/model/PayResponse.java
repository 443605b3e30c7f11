/*
 * Status, error, description and data strings shared by the card-side responses.
 */
package ru.yandex.yandexgas.api.model;

public class PayResponse
{
    public String status;
    public String error;
    public String description;
    public String description_ru;
    public String data;
}
