/*
 * Shows the outcome of a refuel: start() packs a success flag and an optional message into the
 * intent, and onCreate picks the icon, header, footer and title from them. Each successful refuel
 * adds to a count kept in settings, and when settings say it is time, a rating bar appears. A high
 * rating opens the app's store page; a low one offers a support mail through a dialog.
 */
package ru.yandex.yandexgas.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.application.YandexGasApplication;
import ru.yandex.yandexgas.application.YandexGasSettings;
import ru.yandex.yandexgas.dialog.BaseDialog;

/**
 * Displays the refuelling result and may ask the user to rate the app.
 */
public class ResultActivity extends SimpleActivity {

    /**
     * These extra keys are written by start() and read back in onCreate.
     */
    private static final String EXTRA_RESULT = "Result";
    private static final String EXTRA_MESSAGE = "Message";

    @Bind(R.id.image) ImageView image;
    @Bind(R.id.header_text) TextView header_text;
    @Bind(R.id.footer_text) TextView footer_text;
    @Bind(R.id.rating_container) ViewGroup rating_container;
    @Bind(R.id.rating_bar) RatingBar rating_bar;

    /**
     * messageId 0 means no message; any other id is resolved to text here with the caller's
     * context.
     */
    public static void start(Context context, boolean result, int messageId) {
        final Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra(EXTRA_RESULT, result);
        if (messageId != 0) {
            intent.putExtra(EXTRA_MESSAGE, context.getString(messageId));
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        ButterKnife.bind(this);

        // A missing result extra counts as success.
        final boolean result = getIntent().getBooleanExtra(EXTRA_RESULT, true);
        final String message = getIntent().getStringExtra(EXTRA_MESSAGE);

        image.setImageResource(result? R.drawable.info_ok : R.drawable.info_error);
        header_text.setText(result? R.string.fuel_success_header : R.string.fuel_fail_header);
        // A supplied message replaces the default footer for either outcome.
        if (message != null) {
            footer_text.setText(message);
        } else {
            footer_text.setText(result? R.string.fuel_success_footer : R.string.fuel_fail_footer);
        }

        // The action bar may be absent, so the title is set only when there is one.
        if (getActionBar() != null) {
            getActionBar().setTitle(result? R.string.fuel_success_title : R.string.fuel_fail_title);
        }

        final YandexGasSettings settings = YandexGasApplication.getSettings();

        // Counted before the rating check below, so that check already includes this refuel. A
        // recreated screen shows the same refuel, so it is not counted again.
        if (result && savedInstanceState == null) {
            settings.addRefuelCount();
        }
        if (YandexGasApplication.getSettings().isNeedToAskRating()) {
            rating_container.setVisibility(View.VISIBLE);
            rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Any rating change, whether from the user or not, marks the app as rated.
                    settings.setAppRated();
                    Toast.makeText(getApplicationContext(), Float.toString(rating), Toast.LENGTH_LONG).show();
                    // Ratings above 3, such as 4 or 5, open the store page; 3 or lower offers a
                    // support mail.
                    if (rating > 3) {
                        final String myPackageName = getPackageName();
                        try {
                            startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + myPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            // When no app handles market: links, the same page opens through the
                            // web URL.
                            startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + myPackageName)));
                        }
                    } else {
                        final BaseDialog dialog = new BaseDialog(ResultActivity.this);
                        dialog.setBody(getString(R.string.contact_support));
                        dialog.setPositiveButton(getString(R.string.yes_contact), new BaseDialog.Listener() {
                            @Override
                            public void onClick(int id, String text) {
                                final Intent intent = new Intent(
                                        Intent.ACTION_SENDTO,
                                        Uri.fromParts(
                                                "mailto",
                                                getString(R.string.support_email),
                                                null));
                                intent.putExtra(
                                        Intent.EXTRA_SUBJECT,
                                        getString(R.string.application_support_email_title));
                                startActivity(intent);
                            }
                        });
                        dialog.setNegativeButton(getString(R.string.no), null);
                        dialog.show();
                    }
                }
            });
        }
    }


}
