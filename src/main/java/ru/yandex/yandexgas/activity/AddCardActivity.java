/*
 * Reads a card number, expiry date and three-digit code, checks their format, then registers the
 * card in two chained server calls: addCard, and on success cardList, from which the default
 * card's id is taken and saved with the number in settings. One progress dialog spans both calls
 * and is hidden either on success or in onAddCardFailed, which every failure path reaches. The
 * cancel menu item skips all of this and only marks adding as postponed.
 */
package ru.yandex.yandexgas.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.api.model.AddCardResponse;
import ru.yandex.yandexgas.api.model.Card;
import ru.yandex.yandexgas.api.model.CardListResponse;
import ru.yandex.yandexgas.api.util.OnCompletedListener;
import ru.yandex.yandexgas.application.YandexGasApplication;
import ru.yandex.yandexgas.util.ProgressDialogManager;
import ru.yandex.yandexgas.util.YandexGasToast;

/**
 * Adds a bank card: the card server stores it, then its card list tells the new card's id, and
 * the number and id are stored. Finishes with RESULT_OK once the card is stored.
 */
public class AddCardActivity extends RobotoMediumActionBarActivity {

    private EditText cardNumberEdit;
    private EditText expiryDateEdit;
    private EditText cvcEdit;
    /**
     * Shown before addCard and kept up through the cardList call; hidden only on the success
     * branch or in onAddCardFailed.
     */
    private ProgressDialogManager progressDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);

        cardNumberEdit = (EditText) findViewById(R.id.card_id_edit);
        expiryDateEdit = (EditText) findViewById(R.id.expiry_date_edit);
        cvcEdit = (EditText) findViewById(R.id.cvc_edit);
        progressDialogManager = new ProgressDialogManager(this);

        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClick();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_card_later, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {
            // MainActivity no longer asks for a card on start.
            YandexGasApplication.getSettings().setAddCardPostponed(true);
            // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller can
            // tell this apart from an added card.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs a number of 13 to 19 digits, an expiry date as MM/YY and a three-digit code.
     */
    private void onDoneClick() {
        // Only spaces are removed: "4111 1111 1111 1111" becomes 16 digits and passes the check
        // below, while dashes stay and make it fail.
        final String cardNumber = cardNumberEdit.getText().toString().replace(" ", "");
        final String expiryDate = expiryDateEdit.getText().toString();
        final String cvc = cvcEdit.getText().toString();
        // The month must be 01 to 12 with a leading zero, so "09/27" passes while "9/27" and
        // "13/27" fail; a four-digit code fails too.
        if (!cardNumber.matches("\\d{13,19}") || !expiryDate.matches("(0[1-9]|1[0-2])/\\d{2}") || !cvc.matches("\\d{3}")) {
            YandexGasToast.show(this, R.string.please_fill_all_fields_correctly);
            return;
        }

        // The dialog was built non-cancelable, so the user waits for one of the callbacks below.
        progressDialogManager.show();
        YandexGasApplication.getPayAPI().addCard(cardNumber, cvc, expiryDate, new OnCompletedListener<AddCardResponse>() {
            @Override
            public void onCompleted(AddCardResponse response) {
                // The addCard reply is not read; the card's id comes from the list request
                // instead.
                loadCardId(cardNumber);
            }

            @Override
            public void onFailed() {
                onAddCardFailed();
            }
        });
    }

    /**
     * The card just added is the default one in the list.
     */
    private void loadCardId(final String cardNumber) {
        YandexGasApplication.getPayAPI().cardList(new OnCompletedListener<CardListResponse>() {
            @Override
            public void onCompleted(CardListResponse response) {
                // The first card with default_card TRUE is taken; a null default_card counts as
                // false, and a null reply, a null list or no default card all go to onFailed like
                // a network error.
                if (response != null && response.card_list != null) {
                    for (Card card : response.card_list) {
                        if (Boolean.TRUE.equals(card.default_card)) {
                            progressDialogManager.hide();
                            YandexGasApplication.getSettings().setCardData(cardNumber, card.card_id);
                            YandexGasToast.show(AddCardActivity.this, R.string.card_added);
                            // RESULT_OK tells the starting activity that the number and id are now
                            // in settings.
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                    }
                }
                onFailed();
            }

            @Override
            public void onFailed() {
                onAddCardFailed();
            }
        });
    }

    /**
     * The activity stays open with the entered values, so Done can be pressed again.
     */
    private void onAddCardFailed() {
        progressDialogManager.hide();
        YandexGasToast.show(this, R.string.failed_to_add_card);
    }
}
