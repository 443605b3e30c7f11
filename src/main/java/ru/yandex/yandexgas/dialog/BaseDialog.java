/*
 * Builds a simple dialog from values recorded by setters before it is shown: a title, body text, a
 * positive and a negative button, and a custom content area supplied by subclasses. The setters
 * only store fields, and onCreate reads them when the dialog is created, so a value set after that
 * does not reach the views. A null text hides the matching view. Each button reports its click to
 * its listener, when one is set, and then dismisses the dialog.
 */
package ru.yandex.yandexgas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexgas.R;

public class BaseDialog extends Dialog {

    /**
     * Button click callback: which receives Dialog.BUTTON_POSITIVE or Dialog.BUTTON_NEGATIVE, and
     * optionText receives that button's label.
     */
    public interface Listener {
        void onClick(int which, String optionText);
    }

    private String titleText;
    private String bodyText;
    private String positiveText;
    private String negativeText;

    private static class Option {
        public String text;
        public int iconResId;
    }
    private List<Option> options = new ArrayList<>();

    private Listener positiveListener;
    private Listener negativeListener;
    private Listener optionsListener;

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * Overloads rather than overrides Dialog.setTitle(CharSequence), because a String argument
     * picks this more specific method; the text goes to the layout's title view in onCreate, not
     * to the window title.
     */
    public void setTitle(String title) {
        this.titleText = title;
    }

    public void setBody(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setPositiveButton(String text, Listener positiveListener) {
        this.positiveText = text;
        this.positiveListener = positiveListener;
    }

    public void setNegativeButton(String text, Listener negativeListener) {
        this.negativeText = text;
        this.negativeListener = negativeListener;
    }

    /**
     * Returns the new option's position in insertion order, for example 0 after the first call and
     * 1 after the second.
     */
    public int addOption(String text, int iconResId) {
        Option option = new Option();
        option.text = text;
        option.iconResId = iconResId;
        options.add(option);
        return options.size() - 1;
    }

    public void setOptionsListener(Listener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since requesting a window feature after content is set
        // throws; removing the window title leaves the layout's title view as the only title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_base);

        Button positiveBtn = (Button) findViewById(R.id.positive_btn);
        if (positiveText != null) {
            positiveBtn.setText(positiveText);
        }
        // A button whose text was never set is removed from the layout with GONE rather than left
        // empty.
        positiveBtn.setVisibility(positiveText != null ? View.VISIBLE : View.GONE);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(Dialog.BUTTON_POSITIVE, positiveText);
                }
                // The listener runs first, while the dialog is still showing, and the dialog
                // closes even when no listener was given.
                dismiss();
            }
        });

        Button negativeBtn = (Button) findViewById(R.id.negative_btn);
        if (negativeText != null) {
            negativeBtn.setText(negativeText);
        }
        negativeBtn.setVisibility(negativeText != null ? View.VISIBLE : View.GONE);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(Dialog.BUTTON_NEGATIVE, negativeText);
                }
                dismiss();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        if (titleText != null) {
            title.setText(titleText);
        }
        title.setVisibility(titleText != null ? View.VISIBLE : View.GONE);

        TextView body = (TextView) findViewById(R.id.body_text);
        if (bodyText != null) {
            body.setText(bodyText);
        }
        body.setVisibility(bodyText != null ? View.VISIBLE : View.GONE);

        ViewGroup customViewContainer = (ViewGroup) findViewById(R.id.custom_view_container);
        // The container's visibility is changed only when the hook returns true; otherwise it
        // keeps whatever the layout declares.
        if (createCustomView(getLayoutInflater(), customViewContainer)) {
            customViewContainer.setVisibility(View.VISIBLE);
        }
    }

    // Subclasses inflate their own content into the container and return true to show it.
    public boolean createCustomView(LayoutInflater inflater, ViewGroup parent) {
        return false;
    }
}
