/*
 * Runs the main screen: a map fragment stays at the bottom of the fragment container, and drawer
 * buttons clear the back stack and slide one more fragment over it. A back-stack listener keeps
 * the selected drawer button, the action bar title and the share polling in step with whichever
 * fragment is on top. Polling calls the fuelling API about once a minute while the map or share
 * fragment shows and the activity is resumed. Each fetch stores the amount in settings and sends a
 * local broadcast. A delayed splash fades out after startup and may then open the card or intro
 * screens.
 */
package ru.yandex.yandexgas.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.api.model.GasStation;
import ru.yandex.yandexgas.api.model.ShareMastercardResponse;
import ru.yandex.yandexgas.api.util.OnCompletedListener;
import ru.yandex.yandexgas.application.YandexGasApplication;
import ru.yandex.yandexgas.fragment.BankCardFragment;
import ru.yandex.yandexgas.fragment.BaseFragment;
import ru.yandex.yandexgas.fragment.FaqFragment;
import ru.yandex.yandexgas.fragment.HistoryFragment;
import ru.yandex.yandexgas.fragment.InfoFragment;
import ru.yandex.yandexgas.fragment.MapFragment;
import ru.yandex.yandexgas.fragment.MastercardShareFragment;
import ru.yandex.yandexgas.fragment.OfferFragment;
import ru.yandex.yandexgas.fragment.PurchaseFragment;

/**
 * Hosts the map and the other fragments opened from the navigation drawer.
 */
public class MainActivity extends RobotoMediumActionBarActivity {

    /**
     * Action of the local broadcast sent each time a fetched share amount is saved to settings.
     */
    public static final String INTENT_MASTERCARD_SHARE_UPDATE = "MastercardShareUpdate";
    /**
     * The splash stays fully visible for 3000 ms and then fades over SPLASH_HIDE_DURATION, so it
     * is gone after 3.3 s in all.
     */
    private static final int SPLASH_DURATION = 3000;
    private static final int SPLASH_HIDE_DURATION = 300;

    /**
     * Minimum gap in milliseconds between share fetches, and also the delay before the next fetch
     * after any reply.
     */
    private static final int UPDATE_SHARE_INTERVAL = 60000;
    /**
     * The polling methods post to this handler, so it must be set before onResume calls them.
     */
    private Handler updateHandler;
    /**
     * Kept apart from updateHandler, so cancelling the splash leaves polling alone.
     */
    private final Handler splashHandler = new Handler();
    /**
     * Holds the open purchase fragment so onActivityResult can forward results to it;
     * onPurchaseFragmentDestroyed clears it.
     */
    private PurchaseFragment purchaseFragment;
    /**
     * True between starting and stopping the polling; it blocks a second schedule and stops a late
     * API reply from rescheduling.
     */
    private boolean updatingMastercardShare = false;

    private DrawerLayout drawerLayout;
    private View drawer;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops the fragment manager from restoring old
        // fragments, so after a recreate the map added below is the only fragment.
        super.onCreate(null);
        // The window feature must be requested before setContentView; the bar stays hidden until
        // the splash runnable shows it.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_main);

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                // An empty back stack means only the map remains, so the gas stations button is
                // selected again.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    selectDrawerButton(findViewById(R.id.gas_stations_button));
                }

                applyFragmentTitleAndSubtitle();
                // Starts or stops polling, depending on the fragment that is now on top.
                updateMastercardShareIfNeeded();
            }
        });
        // The map is added without addToBackStack, so clearing the back stack never removes it.
        getFragmentManager().beginTransaction()
            .add(R.id.fragment_layout, new MapFragment(), MapFragment.TAG)
            .commit();
        getActionBar().setTitle(getString(R.string.gas_stations));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer = findViewById(R.id.left_drawer);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                this,                          /* host Activity */
                drawerLayout,                  /* DrawerLayout object */
                R.drawable.btn_drawer,         /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,          /* "open drawer" description for accessibility */
                R.string.drawer_close          /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerStateChanged(int state) {
                super.onDrawerStateChanged(state);
                // Any drawer movement hides the soft keyboard and drops focus.
                hideKeyboard();
            }
        };
        // Returning true consumes every touch on the drawer, so taps on its empty areas do not
        // reach the map beneath it.
        drawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        drawerLayout.setDrawerListener(drawerToggle);
        selectDrawerButton(findViewById(R.id.gas_stations_button));

        // After SPLASH_DURATION the splash fades out, the action bar appears and first-run screens
        // may open.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
                hideAnimation.setDuration(SPLASH_HIDE_DURATION);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view is set to GONE only once the fade ends; without this it would
                        // return to full opacity when the animation finishes.
                        findViewById(R.id.splash_layout).setVisibility(View.GONE);
                    }
                });
                findViewById(R.id.splash_layout).startAnimation(hideAnimation);
                getActionBar().show();

                // Card entry opens only when no card is saved and the user has not postponed
                // adding one.
                if (!YandexGasApplication.getSettings().hasCardNumber()
                        && !YandexGasApplication.getSettings().isAddCardPostponed()) {
                    startActivity(new Intent(MainActivity.this, AddCardActivity.class));
                }

                // The flag is cleared before the intro starts, so the intro shows once; when both
                // screens open, the intro starts second and sits above card entry.
                if (YandexGasApplication.getSettings().isFirstLaunch())
                {
                    YandexGasApplication.getSettings().setFirstLaunch(false);
                    startActivity(new Intent(MainActivity.this, IntroActivity.class));
                }
            }
        }, SPLASH_DURATION);

        updateHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling resumes if the map or share fragment is on top.
        updateMastercardShareIfNeeded();
    }

    @Override
    protected void onPause() {
        // Polling stops while the activity is not in the foreground; onResume restarts it with the
        // time that is left.
        stopUpdatingMastercardShare();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A splash left before its end starts no follow-up screens and keeps the first launch.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The choice rests on the fragment now in the container: polling runs only under the map or
     * share fragment, and any other fragment stops it.
     */
    private void updateMastercardShareIfNeeded() {
        final Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_layout);
        if (fragment instanceof MapFragment || fragment instanceof MastercardShareFragment) {
            startUpdatingMastercardShare();
        } else {
            stopUpdatingMastercardShare();
        }
    }

    private void startUpdatingMastercardShare() {
        // This guard keeps repeated calls from the back-stack listener and onResume from posting
        // the runnable twice.
        if (!updatingMastercardShare) {
            long lastUpdateTime = YandexGasApplication.getSettings().getMastercardShareUpdateTime();
            // This is the wait left before the next fetch, counted from the last stored update.
            // Example: an update 45000 ms ago gives 60000 − 45000 = 15000 ms; one 70000 ms ago
            // gives −10000, so the fetch runs now.
            long timeLeft = UPDATE_SHARE_INTERVAL + lastUpdateTime - System.currentTimeMillis();
            // The flag is set before run(), so the reply's reschedule check sees polling as
            // active.
            updatingMastercardShare = true;
            if (timeLeft <= 0) {
                // update immediately
                updateMastercardShareRunnable.run();
            } else {
                // update in timeLeft milliseconds
                updateHandler.postDelayed(updateMastercardShareRunnable, timeLeft);
            }
            // Updates the drawer from the values already stored, before any new reply arrives.
            refreshUi();
        }
    }

    private void stopUpdatingMastercardShare() {
        // This only removes a pending post; a request already sent still completes, but its
        // reschedule is skipped because the flag is false.
        updateHandler.removeCallbacks(updateMastercardShareRunnable);
        updatingMastercardShare = false;
    }

    /**
     * Fetches the share amount; when the amount is not null it saves it with the current time,
     * broadcasts the update and refreshes the drawer.
     */
    private Runnable updateMastercardShareRunnable = new Runnable() {
        @Override
        public void run() {
            YandexGasApplication.getFuellingAPI().getShareMastercard(
                new OnCompletedListener<ShareMastercardResponse>() {
                    @Override
                    public void onCompleted(ShareMastercardResponse response) {
                        // A null response or amount saves nothing and leaves the stored update
                        // time as it was.
                        if (response != null && response.amount != null) {
                            YandexGasApplication.getSettings().setMastercardShareLiters(
                                response.amount, System.currentTimeMillis());
                            Intent intent = new Intent(INTENT_MASTERCARD_SHARE_UPDATE);
                            LocalBroadcastManager.getInstance(MainActivity.this)
                                .sendBroadcast(intent);
                            refreshUi();
                        }
                        // This also runs after a success, so every reply schedules the next fetch
                        // one interval later.
                        onFailed();
                    }

                    @Override
                    public void onFailed() {
                        // reschedule
                        if (updatingMastercardShare) {
                            // Removing first keeps at most one pending post of the runnable.
                            updateHandler.removeCallbacks(updateMastercardShareRunnable);
                            updateHandler.postDelayed(updateMastercardShareRunnable, UPDATE_SHARE_INTERVAL);
                        }
                    }
                });
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        // Handle your other action bar items...

        switch (menuItem.getItemId()) {
            // Reached only when the toggle did not handle the home item; the drawer is then
            // toggled by hand.
            case android.R.id.home:
                toggleDrawer();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and touches fragments only when the drawer is shut.
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            // The map is found by tag, so it can refuse the back press even when another fragment
            // covers it.
            Fragment fragment = getFragmentManager().findFragmentByTag(MapFragment.TAG);
            if (fragment instanceof MapFragment) {
                // When the map refuses, the back press is consumed and nothing is popped.
                if (!((MapFragment)fragment).allowBackPressed()) {
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    private void clearBackStack() {
        // Gas stations is selected before the pop, so a caller that selects another button
        // afterwards decides the final selection.
        selectDrawerButton(findViewById(R.id.gas_stations_button));
        // Pops every entry at once; the map has no back-stack entry, so it stays.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Only the child equal to view is marked selected; a view outside the group leaves every
     * button unselected.
     */
    private void selectDrawerButton(View view) {
        final ViewGroup viewGroup = (ViewGroup) findViewById(R.id.drawer_buttons_layout);
        final int childrenCount = viewGroup.getChildCount();
        for (int i = 0; i < childrenCount; ++i) {
            final View button = viewGroup.getChildAt(i);
            button.setSelected(button == view);
        }
    }

    /**
     * Showing the map needs only an empty back stack, because the map is never removed.
     */
    public void onGasStationsClick(View view) {
        clearBackStack();
        drawerLayout.closeDrawer(drawer);
    }

    public void onPurchaseHistoryClick(View view) {
        clearBackStack();
        selectDrawerButton(view);
        // Each drawer screen is added over the map rather than replacing it, sliding up on enter
        // and down when popped.
        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.slide_up_in, 0, 0, R.animator.slide_down_out)
            .add(R.id.fragment_layout, new HistoryFragment()).addToBackStack(null)
            .commit();
        drawerLayout.closeDrawer(drawer);
    }

    public void onBankCardClick(View view) {
        // Without a saved card, this opens card entry instead and leaves the back stack as it is.
        if (!YandexGasApplication.getSettings().hasCardNumber()) {
            startActivity(new Intent(MainActivity.this, AddCardActivity.class));
        } else {
            clearBackStack();
            selectDrawerButton(view);
            getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_up_in, 0, 0, R.animator.slide_down_out)
                .add(R.id.fragment_layout, new BankCardFragment()).addToBackStack(null)
                .commit();
        }
        drawerLayout.closeDrawer(drawer);
    }

    public void onInfoClick(View view) {
        clearBackStack();
        selectDrawerButton(view);
        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.slide_up_in, 0, 0, R.animator.slide_down_out)
            .add(R.id.fragment_layout, new InfoFragment()).addToBackStack(null)
            .commit();
        drawerLayout.closeDrawer(drawer);
    }

    /**
     * Both controls are computed from settings: the card button reads bank_card if a card exists,
     * else add_card, and the share button shows only when stored liters exceed 0.
     */
    private void refreshUi() {
        ((Button)findViewById(R.id.bank_card_button)).setText(YandexGasApplication.getSettings().hasCardNumber() ?
                R.string.bank_card : R.string.add_card);
        findViewById(R.id.mastercard_share_button).setVisibility(
            YandexGasApplication.getSettings().getMastercardShareLiters() > 0 ?
                View.VISIBLE : View.GONE);
    }

    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            drawerLayout.openDrawer(drawer);
        }
    }

    /**
     * The stack is cleared so the map is on top behind the result screen; messageId 0 gives the
     * default success footer.
     */
    public void onPurchaseCompleted() {
        clearBackStack();
        ResultActivity.start(this, true, 0);
    }

    /**
     * The fragment is kept in purchaseFragment so activity results can reach it.
     */
    public void onPurchaseClick(GasStation selectedGasStation) {
        purchaseFragment = PurchaseFragment.create(this, selectedGasStation);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_up_in, 0, 0, R.animator.slide_down_out)
                .add(R.id.fragment_layout, purchaseFragment).addToBackStack(null)
                .commit();
    }

    public void onComplainClick(GasStation selectedGasStation) {
        Intent intent = new Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts(
                        "mailto",
                        "feedback@gas-support.example",
                        null));
        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.feedback));
        // The mail body carries the id, address and company of the selected station.
        intent.putExtra(Intent.EXTRA_TEXT, String.format("station: %d\n%s, %s",
                selectedGasStation.id, selectedGasStation.address, selectedGasStation.company));
        startActivity(intent);
    }

    public void onPurchaseFragmentDestroyed() {
        purchaseFragment = null;
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while no purchase fragment is open go only to the superclass.
        if (purchaseFragment != null) {
            purchaseFragment.processActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The container's top fragment must extend BaseFragment; any other type throws
     * ClassCastException.
     */
    private void applyFragmentTitleAndSubtitle() {
        ((BaseFragment)getFragmentManager().findFragmentById(R.id.fragment_layout)).applyActivityTitleAndSubtitle();
    }

    /**
     * Returns to the map and updates the card button label.
     */
    public void onCardDeleted() {
        clearBackStack();
        refreshUi();
    }

    /**
     * Offer and FAQ are pushed over the current screen without clearing the stack, so back returns
     * to that screen.
     */
    public void onOfferClick() {
        // start offer fragment
        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.slide_up_in, 0, 0, R.animator.slide_down_out)
            .add(R.id.fragment_layout, new OfferFragment()).addToBackStack(null)
            .commit();
    }

    public void onFaqClick() {
        // start faq fragment
        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.slide_up_in, 0, 0, R.animator.slide_down_out)
            .add(R.id.fragment_layout, new FaqFragment()).addToBackStack(null)
            .commit();

    }

    public void onFeedbackClick() {
        Intent intent = new Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts(
                        "mailto",
                        "feedback@gas-support.example",
                        null));
        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.feedback));
        startActivity(intent);
    }

    private void hideKeyboard() {
        // Does nothing when no view has focus.
        final View view = getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }

    }

    /**
     * While this screen is on top, the back-stack listener keeps share polling running.
     */
    public void onMasterCardSpecialClick(View view) {
        clearBackStack();
        selectDrawerButton(view);
        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.slide_up_in, 0, 0, R.animator.slide_down_out)
            .add(R.id.fragment_layout, new MastercardShareFragment()).addToBackStack(null)
            .commit();
        drawerLayout.closeDrawer(drawer);
    }
}
