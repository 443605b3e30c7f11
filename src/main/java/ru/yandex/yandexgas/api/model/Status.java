/*
 * A status string and an info string, with a Long time value.
 */
package ru.yandex.yandexgas.api.model;

public class Status
{
    public String status;
    public String info;
    
    public Long time;
}
