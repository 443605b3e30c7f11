/*
 * Shows the user's Mastercard share liter count from settings and opens a web page when the learn
 * more button is tapped. The text is refreshed when the view is created, on every resume, and
 * whenever a local broadcast with MainActivity.INTENT_MASTERCARD_SHARE_UPDATE arrives. The
 * receiver is registered in onResume and unregistered in onPause, so it reacts only while the
 * fragment is resumed.
 */
package ru.yandex.yandexgas.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.activity.MainActivity;
import ru.yandex.yandexgas.application.YandexGasApplication;

public class MastercardShareFragment extends BaseFragment {

    private TextView mastercardShareText;
    private DecimalFormat mastercardLitersFormat;

    private BroadcastReceiver updateMastercardShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActivityTitle(getString(R.string.mastercard_share));

        View root = inflater.inflate(R.layout.fragment_mastercard_share, container, false);
        mastercardShareText = (TextView) root.findViewById(R.id.mastercard_share_text);
        // The default locale pattern groups thousands, so 1500 shows as 1,500 in an English
        // locale.
        mastercardLitersFormat = new DecimalFormat();

        root.findViewById(R.id.learn_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.mastercard_share_url)));
                getActivity().startActivity(intent);
            }
        });

        updateUI();

        return root;
    }

    @Override
    public void onResume() {
        // Refreshing before registering picks up any change broadcast while the fragment was
        // paused and the receiver was off.
        updateUI();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateMastercardShareReceiver,
                new IntentFilter(MainActivity.INTENT_MASTERCARD_SHARE_UPDATE));
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateMastercardShareReceiver);
        super.onPause();
    }

    private void updateUI() {
        int liters = YandexGasApplication.getSettings().getMastercardShareLiters();
        // A count of zero or less leaves the text view as it is, keeping the layout's text or the
        // last shown count.
        if (liters > 0) {
            // The count picks the plural form, and the formatted count fills the string's
            // placeholder, so 1 and 5 liters can use different wording.
            mastercardShareText.setText(getResources().getQuantityString(R.plurals.mastercard_share_liters,
                    liters, mastercardLitersFormat.format(liters)));
        }
    }

}
