package ru.yandex.yandexgas.util;

import android.app.ProgressDialog;
import android.content.Context;

import ru.yandex.yandexgas.R;

/**
 * At most one modal progress dialog; show and hide may be repeated, and hide with nothing shown
 * does nothing.
 */
public class ProgressDialogManager {

    private final Context context;
    private ProgressDialog progressDialog;

    public ProgressDialogManager(Context context) {
        this.context = context;
    }

    public void show() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading), true, false);
        }
    }

    public void hide() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
