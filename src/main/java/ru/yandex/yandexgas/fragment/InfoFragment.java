/*
 * Builds the information screen: fills the version line from the package manager and routes the
 * offer, FAQ and feedback buttons to methods of the hosting MainActivity, which does the
 * navigation.
 */
package ru.yandex.yandexgas.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.activity.MainActivity;

/**
 * Shows the version and opens the offer, the FAQ and the feedback e-mail through MainActivity.
 */
public class InfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info, container, false);
        setActivityTitle(getString(R.string.information));

        String versionName;
        try {
            // The lookup is for this app's own package; if it fails, the version format is filled
            // with an empty string rather than leaving the text unset.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        ((TextView) root.findViewById(R.id.version_text)).setText(getString(R.string.version, versionName));

        // One listener serves the three buttons and dispatches on view id; any other id does
        // nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts on each click, so a host other than MainActivity throws ClassCastException
                // at that point, not at creation.
                MainActivity activity = (MainActivity) getActivity();
                switch (v.getId()) {
                    case R.id.offer_button:
                        activity.onOfferClick();
                        break;
                    case R.id.faq_button:
                        activity.onFaqClick();
                        break;
                    case R.id.feedback_button:
                        activity.onFeedbackClick();
                        break;
                }
            }
        };
        root.findViewById(R.id.offer_button).setOnClickListener(clickListener);
        root.findViewById(R.id.faq_button).setOnClickListener(clickListener);
        root.findViewById(R.id.feedback_button).setOnClickListener(clickListener);

        return root;
    }
}
