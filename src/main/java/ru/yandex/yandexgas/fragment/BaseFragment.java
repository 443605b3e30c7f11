package ru.yandex.yandexgas.fragment;

import android.app.ActionBar;
import android.app.Fragment;

/**
 * Base of every fragment put into fragment_layout. Keeps the fragment's action bar texts, so
 * MainActivity can show them again when the fragment comes back on top.
 */
public class BaseFragment extends Fragment {

    private CharSequence activityTitle;
    private CharSequence activitySubtitle;

    public void setActivityTitle(CharSequence title) {
        activityTitle = title;
        applyActivityTitleAndSubtitle();
    }

    public void setActivitySubtitle(CharSequence subtitle) {
        activitySubtitle = subtitle;
        applyActivityTitleAndSubtitle();
    }

    /**
     * A fragment without a subtitle clears the one the previous fragment showed.
     */
    public void applyActivityTitleAndSubtitle() {
        ActionBar actionBar = getActivity() == null ? null : getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(activityTitle);
            actionBar.setSubtitle(activitySubtitle);
        }
    }
}
