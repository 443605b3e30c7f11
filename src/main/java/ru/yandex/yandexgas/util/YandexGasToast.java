/*
 * Shows a string resource as a short toast, so callers pass only a context and a resource id.
 */
package ru.yandex.yandexgas.util;

import android.content.Context;
import android.widget.Toast;

public class YandexGasToast {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
