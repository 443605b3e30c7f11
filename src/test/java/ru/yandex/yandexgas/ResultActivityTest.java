/*
 * Starts ResultActivity from the intent its own start method builds and checks the image, title
 * and visible texts for failure and success, the rating prompt's store and support branches, and
 * closing. The rated state persists between screens opened in one test, which rate relies on when
 * it reopens a success screen.
 */
package ru.yandex.yandexgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ru.yandex.yandexgas.activity.ResultActivity;
import ru.yandex.yandexgas.testing.AppTesting;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Plain activity serving only as the caller handed to ResultActivity.start.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts the screen from the intent ResultActivity.start builds. */
    private ResultActivity open(boolean result, int message) {
        // start records its intent on the application, and that intent builds the activity, so the
        // extras arrive as the app itself would send them.
        ResultActivity.start(host, result, message);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Runs work the screen posted during setup before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertScreen(ResultActivity activity, int image, String title, String... texts) {
        // Compares the resource the image was created from, so only the chosen drawable matters.
        assertEquals(image, shadowOf(((ImageView) activity.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        assertEquals(title, activity.getActionBar().getTitle());
        // Visible texts must match exactly and in order, so an extra or missing line fails the
        // check.
        assertEquals(List.of(texts), AppTesting.visibleTexts(activity.findViewById(android.R.id.content)));
    }

    private Intent rate(int stars) {
        ResultActivity activity = open(true, 0);
        ((RatingBar) activity.findViewById(R.id.rating_bar)).setRating(stars);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            assertEquals(app.getString(R.string.contact_support), ((TextView) dialog.findViewById(R.id.body_text)).getText().toString());
            // Accepting the support dialog is what starts the mail intent.
            dialog.findViewById(R.id.positive_btn).performClick();
        }
        // Whichever branch ran, the intent it started is the next one recorded.
        Intent started = shadowOf(app).getNextStartedActivity();
        // rated: no more prompts
        assertEquals(View.GONE, open(true, 0).findViewById(R.id.rating_container).getVisibility());
        return started;
    }

    /** Job 9: failure and success texts and images; only a success counts a refuel, which brings the rating prompt. */
    @Test
    public void showsResultAndCountsRefuels() {
        assertScreen(open(false, R.string.failed_e_sp_not_ready), R.drawable.info_error, "Error",
                "Payment failed", "The gas station is not ready to accept payments.");
        assertScreen(open(true, 0), R.drawable.info_ok, "Done",
                "Payment accepted", "You can take the nozzle and fill up.", "Rate the app");
    }

    /** Job 9: a rating above 3 opens the store page. */
    @Test
    public void highRatingOpensStore() {
        Intent intent = rate(4);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=ru.yandex.yandexgas", intent.getDataString());
    }

    /** Job 9: a rating of 3 or less offers the support e-mail, whose yes button writes to support. */
    @Test
    public void lowRatingOffersSupportMail() {
        Intent intent = rate(3);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:support@gas-support.example", intent.getScheme() + ":" + intent.getData().getSchemeSpecificPart());
        assertEquals("Gas Stations app support", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Job 9: the action bar's close button finishes the screen. */
    @Test
    public void closeFinishes() {
        ResultActivity activity = open(false, 0);
        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its text anywhere in the decor view, which includes the
        // action bar, and the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
