/*
 * Inflates the question-and-answer layout and sets the action bar title to the FAQ string; the
 * fragment loads no data of its own.
 */
package ru.yandex.yandexgas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.yandex.yandexgas.R;

/**
 * The questions and answers, all given by the layout.
 */
public class FaqFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_faq, container, false);
        setActivityTitle(getString(R.string.faq));
        return root;
    }
}
