/*
 * Asks for a card CVV by inflating an input field into the base dialog's custom area; the confirm
 * button passes the typed text to the caller's listener, and cancel only closes the dialog.
 */
package ru.yandex.yandexgas.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.yandex.yandexgas.R;

public class CvvDialog extends BaseDialog {

    public interface ConfirmListener {
        void onConfirm(String cvv);
    }
    private EditText input;

    public CvvDialog(Context context, final ConfirmListener listener) {
        super(context);
        setPositiveButton(context.getString(R.string.confirm_pay), new Listener() {
            @Override
            public void onClick(int which, String optionText) {
                // input is assigned in createCustomView during onCreate, so it exists before any
                // button can be clicked.
                listener.onConfirm(input.getText().toString());
            }
        });
        setNegativeButton(context.getString(R.string.cancel), null);
    }

    @Override
    public boolean createCustomView(LayoutInflater inflater, ViewGroup parent) {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_cvv, parent, true);
        input = (EditText) parent.findViewById(R.id.cvv_edit);
        return true;
    }
}
