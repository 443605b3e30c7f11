/*
 * Shows the stored masked card number and offers a delete action in the options menu. Delete opens
 * a confirmation dialog; confirming shows a progress dialog and asks the payment API to delete the
 * card by its stored id. Both callbacks update the screen only while the fragment is still added,
 * and onDestroyView hides the progress dialog so it does not stay up after the view is gone.
 */
package ru.yandex.yandexgas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.activity.MainActivity;
import ru.yandex.yandexgas.api.model.PayResponse;
import ru.yandex.yandexgas.api.util.OnCompletedListener;
import ru.yandex.yandexgas.application.YandexGasApplication;
import ru.yandex.yandexgas.dialog.BaseDialog;
import ru.yandex.yandexgas.util.ProgressDialogManager;
import ru.yandex.yandexgas.util.YandexGasToast;

public class BankCardFragment extends RobotoMediumActionBarFragment {

    private ProgressDialogManager progressDialogManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bank_card, container, false);

        TextView cardNumberText = (TextView) root.findViewById(R.id.card_number_text);
        cardNumberText.setText(YandexGasApplication.getSettings().getMaskedCardNumber());

        // Without this call the fragment's onCreateOptionsMenu is not invoked and the delete
        // action never appears.
        setHasOptionsMenu(true);
        setActivityTitle(getString(R.string.bank_card));
        // A new manager is made for each created view; onDestroyView hides it.
        progressDialogManager = new ProgressDialogManager(getActivity());

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bank_card, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                deleteCard();
                break;
        }
        // Every item, delete included, is also passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void deleteCard() {
        // Nothing is deleted here; only the positive button leads to confirmDelete, while cancel
        // has no listener and just dismisses.
        BaseDialog confirmationDialog = new BaseDialog(getActivity());
        confirmationDialog.setBody(getString(R.string.delete_card_confirmation_text));
        confirmationDialog.setPositiveButton(getString(R.string.delete),
                new BaseDialog.Listener() {
                    @Override
                    public void onClick(int which, String optionText) {
                        confirmDelete();
                    }
                }
        );
        confirmationDialog.setNegativeButton(getString(R.string.cancel), null);
        confirmationDialog.show();
    }

    private void confirmDelete() {
        // The progress dialog is shown before the request; each callback hides it only while the
        // fragment is added, because otherwise onDestroyView has already hidden it.
        progressDialogManager.show();
        YandexGasApplication.getPayAPI().delCard(YandexGasApplication.getSettings().getCardId(),
                new OnCompletedListener<PayResponse>() {
            @Override
            public void onCompleted(PayResponse response) {
                // Stored card data is cleared only after the server reports success, even when
                // the screen has been left. On failure the stored card is kept.
                YandexGasApplication.getSettings().setCardData(null, null);
                // The activity cast assumes the host is MainActivity; any other host throws here.
                if (isAdded()) {
                    progressDialogManager.hide();
                    YandexGasToast.show(getActivity(), R.string.card_deleted_successfully);
                    ((MainActivity)getActivity()).onCardDeleted();
                }
            }

            @Override
            public void onFailed() {
                if (isAdded()) {
                    progressDialogManager.hide();
                    YandexGasToast.show(getActivity(), R.string.card_deletion_failed);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides a progress dialog that may still be up when the view is destroyed during a pending
        // request.
        progressDialogManager.hide();
    }

}
