/*
 * Loads the offer page into a WebView, choosing the page language from the device locale, and sets
 * the screen title.
 */
package ru.yandex.yandexgas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Locale;

import ru.yandex.yandexgas.R;

public class OfferFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_offer, container, false);

        WebView webView = (WebView) root.findViewById(R.id.web_view);

        // Russian locale gets the Russian offer, everything else the Ukrainian one
        String lang;
        // Only "ru" maps to "ru"; "uk" and every other language, English included, map to "ua", so
        // the URL code differs from the locale code for Ukrainian.
        switch (Locale.getDefault().getLanguage()) {
            case "ru":
                lang = "ru";
                break;
            case "uk":
            default:
                lang = "ua";
        }

        // The chosen code fills the placeholder in the offer URL string resource.
        webView.loadUrl(getActivity().getString(R.string.offer_url, lang));

        setActivityTitle(getString(R.string.offer));

        return root;
    }

}
