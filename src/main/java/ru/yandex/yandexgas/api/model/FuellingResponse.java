/*
 * Base of the fuelling responses, holding the err, oper and st strings that each subclass
 * inherits.
 */
package ru.yandex.yandexgas.api.model;

public class FuellingResponse
{
    public String err;
    public String oper;
    public String st;
}
