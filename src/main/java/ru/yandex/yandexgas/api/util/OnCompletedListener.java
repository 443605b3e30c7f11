package ru.yandex.yandexgas.api.util;

/**
 * onCompleted may receive null, because BaseTask passes null on cancellation.
 */
public interface OnCompletedListener<T>
{
    void onCompleted(T response);
    
    void onFailed();
}
