/*
 * Shows the offer layout on top of the behaviour SimpleActivity provides.
 */
package ru.yandex.yandexgas.activity;

import android.os.Bundle;

import ru.yandex.yandexgas.R;

public class OfferActivity extends SimpleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
    }
}
