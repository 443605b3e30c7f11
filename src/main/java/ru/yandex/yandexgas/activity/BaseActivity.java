package ru.yandex.yandexgas.activity;

import android.app.Activity;

/**
 * Common base of the app's activities; a plain framework Activity, so subclasses use
 * getActionBar and getFragmentManager.
 */
public class BaseActivity extends Activity {
}
