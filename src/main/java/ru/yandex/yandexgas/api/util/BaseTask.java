/*
 * Runs a subclass's executeRequest off the main thread through AsyncTask and reports the outcome
 * to one optional listener. A null result becomes onFailed, any other result goes to onCompleted
 * after an unchecked cast to T, and cancellation becomes onCompleted(null), so listeners must
 * accept null there.
 */
package ru.yandex.yandexgas.api.util;

import android.os.AsyncTask;

public abstract class BaseTask<T> extends AsyncTask<Void, Void, Object>
{
    public static final int ERROR_AUTH = -1;
    public static final int ERROR_SERVER = -2;
    
    private final OnCompletedListener<T> onCompletedListener;
    
    public BaseTask(OnCompletedListener<T> onCompletedListener)
    {
        this.onCompletedListener = onCompletedListener;
    }
    
    /**
     * Runs on the main thread after executeRequest returns; with no listener the result is
     * dropped.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object o)
    {
        if (onCompletedListener != null)
        {
            if (o == null)
            {
                onCompletedListener.onFailed();
            }
            else
            {
                onCompletedListener.onCompleted((T) o);
            }
        }
    }
    
    /**
     * Both cancel hooks are overridden without calling super, so the listener hears once:
     * AsyncTask's default onCancelled(Object) would otherwise also call onCancelled().
     */
    @Override
    protected void onCancelled(Object o)
    {
        if (onCompletedListener != null)
        {
            onCompletedListener.onCompleted(null);
        }
    }
    
    @Override
    protected void onCancelled()
    {
        if (onCompletedListener != null)
        {
            onCompletedListener.onCompleted(null);
        }
    }
    
    @Override
    protected Object doInBackground(Void... params)
    {
        return executeRequest();
    }
    
    protected abstract Object executeRequest();
}
