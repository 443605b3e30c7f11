/*
 * Lets the user choose a dispenser, a fuel grade and how to buy at one station (by volume, by
 * money amount or a full tank), then runs a three-step server purchase: create, prepare, confirm.
 * The station comes in as JSON in the arguments, and onCreateView rebuilds it, adds one button per
 * dispenser and restores the last measure, grade and count from app settings. Each input change
 * calls updateUI, which enables the done button only when isFilled passes. onDoneClick checks
 * minimums and whether a card is saved, then createPurchase, onPurchaseCreated, optionally
 * onCvvRequired, and onPurchasePrepared chain through API callbacks. These steps share
 * selectedDispenser, parsedAmount and one progress dialog.
 */
package ru.yandex.yandexgas.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.Gson;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.activity.AddCardActivity;
import ru.yandex.yandexgas.activity.MainActivity;
import ru.yandex.yandexgas.activity.ResultActivity;
import ru.yandex.yandexgas.api.FuellingAPI;
import ru.yandex.yandexgas.api.model.CreatePurchaseResponse;
import ru.yandex.yandexgas.api.model.FuellingResponse;
import ru.yandex.yandexgas.api.model.GasStation;
import ru.yandex.yandexgas.api.model.GasStationDispenser;
import ru.yandex.yandexgas.api.model.GasStationItem;
import ru.yandex.yandexgas.api.model.PreparePurchaseResponse;
import ru.yandex.yandexgas.api.util.OnCompletedListener;
import ru.yandex.yandexgas.application.YandexGasApplication;
import ru.yandex.yandexgas.application.YandexGasSettings;
import ru.yandex.yandexgas.dialog.BaseDialog;
import ru.yandex.yandexgas.dialog.CvvDialog;
import ru.yandex.yandexgas.util.ComboBox;
import ru.yandex.yandexgas.util.ProgressDialogManager;
import ru.yandex.yandexgas.util.YandexGasToast;

public class PurchaseFragment extends BaseFragment {

    /**
     * Key under which create stores the station as a JSON string; onCreateView reads it back with
     * Gson.
     */
    private static final String EXTRA_GAS_STATION = "GasStation";
    /**
     * Lowest money amount accepted for the amount measure: 14.99 shows the amount error dialog, 15
     * goes on.
     */
    public static final int MINIMUM_PURCHASE_AMOUNT = 15;
    /**
     * Lowest value accepted for the quantity measure: 1.5 shows the quantity error dialog, 2 goes
     * on.
     */
    public static final int MINIMUM_PURCHASE_QUANTITY = 2;

    /**
     * Serializing with Gson stores the whole station as a string in the arguments bundle, which
     * the framework keeps across fragment recreation, so GasStation need not be Parcelable.
     */
    public static PurchaseFragment create(Context context, GasStation gasStation) {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GAS_STATION, new Gson().toJson(gasStation));
        fragment.setArguments(bundle);
        return fragment;
    }

    private GasStation gasStation;
    /**
     * Null until a dispenser button is tapped; isFilled requires it and createPurchase sends its
     * number.
     */
    private GasStationDispenser selectedDispenser;

    /**
     * Remembers the highlighted button so it can be unselected when another dispenser is tapped.
     */
    private TextView selectedDispenserButton;
    private ComboBox gasTypeSpinner;
    private ComboBox measureSpinner;
    private EditText countEdit;
    private View doneButton;
    private View fullTankText;
    private ProgressDialogManager progressDialogManager;
    /**
     * Non-null only while the CVV dialog is open; its dismiss listener clears it, and
     * onDestroyView dismisses it if it is still showing.
     */
    private Dialog cvvDialog;
    /**
     * Order amount parsed from the prepare response; it stays null when the server's amt is not a
     * number, and then the revenue event after confirm is skipped.
     */
    private Double parsedAmount = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gasStation = new Gson().fromJson(getArguments().getString(EXTRA_GAS_STATION), GasStation.class);
        View view = inflater.inflate(R.layout.fragment_purchase, container, false);
        setActivityTitle(gasStation.name);
        setActivitySubtitle(gasStation.address);

        gasTypeSpinner = (ComboBox) view.findViewById(R.id.gas_type_spinner);
        measureSpinner = (ComboBox) view.findViewById(R.id.measure_spinner);
        countEdit = (EditText) view.findViewById(R.id.count_edit);
        doneButton = view.findViewById(R.id.done_button);
        fullTankText = view.findViewById(R.id.full_tank_text);

        // Spinner ids follow this list order: 0 quantity, 1 amount, 2 full tank. isFilled,
        // updateUI and onDoneClick all rely on these positions.
        List<String> measures = new ArrayList<>();
        measures.add(getString(R.string.measure_quantity));
        measures.add(getString(R.string.measure_amount));
        measures.add(getString(R.string.measure_full_tank));

        measureSpinner.setValues(measures);
        measureSpinner.setOnItemSelectedListener(new ComboBox.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int id, Object value) {
                // Saving the id lets the next opening of this screen restore it through
                // setSelectedId below.
                YandexGasApplication.getSettings().setMeasureType(id);
                updateUI();
            }
        });

        ViewGroup dispensersLayout = (ViewGroup) view.findViewById(R.id.dispensers_layout);
        View.OnClickListener dispenserClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gasTypeSpinner.setHint(getString(R.string.gas_type));

                GasStationDispenser dispenser = (GasStationDispenser) v.getTag();
                // Load only this dispenser's grades and clear the selection, so a grade picked for
                // the previous dispenser cannot stay selected.
                gasTypeSpinner.setValues(dispenser.items);
                gasTypeSpinner.setSelectedItem(null);

                // Reselect the saved grade by name if this dispenser offers it; if not, no grade
                // is selected and the done button stays disabled until the user picks one.
                if (YandexGasApplication.getSettings().hasGasType()) {
                    String prevGasType = YandexGasApplication.getSettings().getGasType();

                    for (GasStationItem gasStationItem : dispenser.items) {
                        if (prevGasType.equals(gasStationItem.name)) {
                            gasTypeSpinner.setSelectedItem(gasStationItem);
                            break;
                        }
                    }
                }

                selectedDispenser = dispenser;
                if (selectedDispenserButton != null) {
                    selectedDispenserButton.setSelected(false);
                }

                selectedDispenserButton = (TextView) v;
                selectedDispenserButton.setSelected(true);
                updateUI();

            }
        };

        gasTypeSpinner.setOnItemSelectedListener(new ComboBox.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int id, Object value) {
                // Null and non-grade values are ignored, so only a real GasStationItem name is
                // saved as the preferred grade.
                if (value != null && value instanceof GasStationItem) {
                    YandexGasApplication.getSettings().setGasType(((GasStationItem) value).name);
                    updateUI();
                }
            }
        });

        // One button per dispenser in gasStation.pds; the tag carries the dispenser object to the
        // shared click listener.
        for (GasStationDispenser dispenser : gasStation.pds) {
            TextView button = (TextView) inflater.inflate(R.layout.item_dispenser, dispensersLayout, false);
            button.setText(String.valueOf(dispenser.number));
            button.setTag(dispenser);
            button.setOnClickListener(dispenserClickListener);
            dispensersLayout.addView(button);
        }

        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit saves the raw text even when it is not a number; parsing happens only
                // in onDoneClick.
                YandexGasApplication.getSettings().setPurchaseCount(s.toString());
                updateUI();
            }
        });

        progressDialogManager = new ProgressDialogManager(getActivity());

        YandexGasSettings settings = YandexGasApplication.getSettings();


        // With no saved choice the measure defaults to id 1, the money amount.
        if (!settings.hasMeasureType()) {
            YandexGasApplication.getSettings().setMeasureType(1);
        }

        measureSpinner.setSelectedId(settings.getMeasureType());

        // setText fires the TextWatcher above, which saves the same text back and calls updateUI.
        if (settings.hasPurchaseCount()) {
            countEdit.setText(settings.getPurchaseCount());
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDoneClick(view);
            }
        });
        // Makes the done button reflect the restored state; no dispenser is selected yet, so
        // isFilled is false and the button starts disabled.
        updateUI();

        return view;
    }

    /**
     * True only when a grade, a dispenser and a measure are chosen and the count field has text,
     * unless the measure is full tank (id 2). Only text length is checked: a non-numeric entry
     * passes here, fails parsing in onDoneClick and ends in the fill-all-fields toast.
     */
    private boolean isFilled() {
        Object selectedFuel = gasTypeSpinner.getSelectedItem();
        return selectedFuel != null && selectedFuel instanceof GasStationItem &&
                selectedDispenser != null &&
                measureSpinner.getSelectedId() >= 0 &&
                (2 == measureSpinner.getSelectedId() || countEdit.getText().length() > 0);
    }

    private void updateUI() {
        // Full tank swaps the count field for the full-tank text; both other measures show the
        // field.
        fullTankText.setVisibility(2 == measureSpinner.getSelectedId() ? View.VISIBLE : View.GONE);
        countEdit.setVisibility(2 != measureSpinner.getSelectedId() ? View.VISIBLE : View.GONE);
        doneButton.setEnabled(isFilled());
    }

    /**
     * The view argument is not read, so processActivityResult can call this with null to resume
     * after a card is added.
     */
    public void onDoneClick(View view) {
        Double parsedCount;
        int measureType;

        try {
            parsedCount = Double.parseDouble(countEdit.getText().toString());
        } catch (NumberFormatException e) {
            // A full tank (id 2) needs no count: the API sends 0.00 for it anyway.
            parsedCount = 2 == measureSpinner.getSelectedId() ? Double.valueOf(0) : null;
        }

        // Maps the spinner position to the API measure constant; with no position selected the
        // method returns without any message.
        switch (measureSpinner.getSelectedId()) {
            case 0:
                measureType = FuellingAPI.MEASURE_QUANTITY;
                break;
            case 1:
                measureType = FuellingAPI.MEASURE_AMOUNT;
                break;
            case 2:
                measureType = FuellingAPI.MEASURE_FULL;
                break;
            default:
                return;
        }

        // Example: quantity measure with "1.5" gives 1.5 < 2 and the quantity dialog; amount
        // measure with "10" gives 10 < 15 and the amount dialog; full tank with an empty field
        // gives 0 and skips both checks.
        if (parsedCount != null && isFilled()) {
            if (measureType == FuellingAPI.MEASURE_QUANTITY && parsedCount < MINIMUM_PURCHASE_QUANTITY) {
                BaseDialog dialog = new BaseDialog(getActivity());
                dialog.setBody(getString(R.string.failed_e_qty_illegal));
                dialog.setPositiveButton(getString(android.R.string.ok), null);
                dialog.show();

            } else if (measureType == FuellingAPI.MEASURE_AMOUNT && parsedCount < MINIMUM_PURCHASE_AMOUNT) {
                BaseDialog dialog = new BaseDialog(getActivity());
                dialog.setBody(getString(R.string.failed_e_amt_illegal));
                dialog.setPositiveButton(getString(android.R.string.ok), null);
                dialog.show();

            } else if (!YandexGasApplication.getSettings().hasCardNumber()) {
                getActivity().startActivityForResult(new Intent(getActivity(), AddCardActivity.class), REQUEST_ADD_CARD);

            } else {
                BaseDialog dialog = new BaseDialog(getActivity());
                dialog.setBody(getString(R.string.insert_nozzle_and_tap_fill_up));
                // Final copies let the anonymous listener capture the values.
                final Double finalParsedCount = parsedCount;
                final int finalMeasureType = measureType;
                dialog.setPositiveButton(getString(R.string.refuel), new BaseDialog.Listener() {
                    @Override
                    public void onClick(int which, String result) {
                        // The purchase starts only when the user taps refuel; cancel just closes
                        // the dialog and nothing is sent.
                        createPurchase(finalParsedCount, finalMeasureType);
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), null);
                dialog.show();
            }
        } else {
            YandexGasToast.show(getActivity(), R.string.please_fill_all_fields_correctly);
        }
    }

    /**
     * First of the three server calls. The progress dialog shown here stays up through the prepare
     * step and is hidden by a failure, by the CVV prompt or by a confirmed purchase.
     */
    private void createPurchase(double count, int measureType) {
        Object selectedGasType = gasTypeSpinner.getSelectedItem();
        progressDialogManager.show();
        YandexGasApplication.getFuellingAPI().createPurchase(gasStation.id, selectedDispenser.number, ((GasStationItem) selectedGasType).id, measureType, count,
                new OnCompletedListener<CreatePurchaseResponse>() {
                    @Override
                    public void onCompleted(CreatePurchaseResponse result) {
                        // Callbacks can arrive after the fragment is detached, when getActivity
                        // would return null, so they return early; every callback below repeats
                        // this guard.
                        if (!isAdded()) {
                            return;
                        }

                        // Any status other than "ok" maps the server's error code to a message;
                        // codes not listed keep the generic failed_to_confirm_purchase text.
                        if (!"ok".equals(result.st)) {
                            progressDialogManager.hide();
                            int resId = R.string.failed_to_confirm_purchase;

                            switch (result.err) {
                                case "e_amt_illegal":
                                    resId = R.string.failed_e_amt_illegal;
                                    break;
                                case "e_azs_fuel_mismatch":
                                    resId = R.string.failed_e_azs_fuel_mismatch;
                                    break;
                                case "e_qty_illegal":
                                    resId = R.string.failed_e_qty_illegal;
                                    break;
                                case "e_azs_nozzle_not_ready":
                                    resId = R.string.failed_e_azs_nozzle_not_ready;
                                    break;
                                case "e_azs_pd_not_ready":
                                    resId = R.string.failed_e_azs_pd_not_ready;
                                    break;
                                case "e_month_amount_limit_exceeded":
                                    resId = R.string.failed_e_month_amount_limit_exceeded;
                                    break;
                                case "e_day_count_limit_exceeded":
                                    resId = R.string.failed_e_day_count_limit_exceeded;
                                    break;
                                case "e_day_amount_limit_exceeded":
                                    resId = R.string.failed_e_day_amount_limit_exceeded;
                                    break;
                                case "e_oper_not_available":
                                    resId = R.string.failed_e_oper_not_available;
                                    break;
                                case "e_sp_not_ready":
                                    resId = R.string.failed_e_sp_not_ready;
                                    break;
                            }

                            ResultActivity.start(getActivity(), false, resId);
                        } else {
                            // The order ref names this purchase in the following prepare and
                            // confirm calls.
                            onPurchaseCreated(result.order.ref);
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (!isAdded()) {
                            return;
                        }

                        progressDialogManager.hide();
                        ResultActivity.start(getActivity(), false, R.string.failed_to_create_purchase);
                    }
                });
    }

    private void onPurchaseCreated(final String ref) {
        // Prepare ties the created order to the card id saved in settings.
        YandexGasApplication.getFuellingAPI().preparePurchase(ref, YandexGasApplication.getSettings().getCardId(),
                new OnCompletedListener<PreparePurchaseResponse>() {
                    @Override
                    public void onCompleted(final PreparePurchaseResponse result) {
                        if (!isAdded()) {
                            return;
                        }

                        if (!"ok".equals(result.st)) {
                            // A non-ok status reuses this listener's onFailed, so it ends on the
                            // same prepare-failure screen as a failed request.
                            onFailed();
                        } else {
                            try {
                                parsedAmount = Double.parseDouble(result.order.amt);
                            } catch (NumberFormatException e) {
                                parsedAmount = null;
                            }

                            // The server's confirm field decides whether a CVV is needed. If so,
                            // the progress dialog is hidden so the CVV dialog can be used;
                            // otherwise confirmation is sent at once with a null cvv.
                            if ("cvv".equals(result.confirm)) {
                                Log.i("LOG", "CVV required");
                                progressDialogManager.hide();
                                onCvvRequired(ref);
                            } else {
                                onPurchasePrepared(ref, null);
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (!isAdded()) {
                            return;
                        }

                        progressDialogManager.hide();
                        ResultActivity.start(getActivity(), false, R.string.failed_to_prepare_purchase);
                    }
                });
    }

    private void onCvvRequired(final String ref) {
        // Confirming in the dialog sends the entered code through onPurchasePrepared, with the
        // same ref.
        cvvDialog = new CvvDialog(getActivity(), new CvvDialog.ConfirmListener() {
            @Override
            public void onConfirm(String cvv) {
                onPurchasePrepared(ref, cvv);
            }
        });

        cvvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cvvDialog = null;
            }
        });

        cvvDialog.show();
    }

    private void onPurchasePrepared(final String ref, String cvv) {
        // Last step: confirms the order with the entered CVV, or null when none was asked for.
        YandexGasApplication.getFuellingAPI().confirmPurchase(ref, cvv, new OnCompletedListener<FuellingResponse>() {
            @Override
            public void onCompleted(FuellingResponse result) {
                if (!isAdded()) {
                    return;
                }

                if (!"ok".equals(result.st)) {
                    // A non-ok status goes to this listener's onFailed and shows the
                    // confirm-failure screen.
                    onFailed();
                } else {
                    progressDialogManager.hide();

                    // The revenue event is sent only when the prepare step gave a numeric amount.
                    if (parsedAmount != null) {
                        AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
                        event.setRevenue(parsedAmount, "UAH");
                        Adjust.trackEvent(event);
                        YandexMetrica.reportEvent("Fuelling complete");
                    }

                    ((MainActivity) getActivity()).onPurchaseCompleted();
                }
            }

            @Override
            public void onFailed() {
                if (!isAdded()) {
                    return;
                }

                progressDialogManager.hide();
                ResultActivity.start(getActivity(), false, R.string.failed_to_confirm_purchase);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The CVV dialog is tied to the activity window, so it is dismissed here so that it does
        // not outlive the view.
        if (cvvDialog != null) {
            cvvDialog.dismiss();
        }

        // Hides the progress dialog in case a request is still pending when the view goes away.
        progressDialogManager.hide();
        ((MainActivity) getActivity()).onPurchaseFragmentDestroyed();

        super.onDestroyView();
    }

    /**
     * The card screen was started through the activity, so its result arrives there first. Only
     * RESULT_OK for REQUEST_ADD_CARD reruns onDoneClick with the current inputs, and its card
     * check then decides again.
     */
    public void processActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_ADD_CARD == requestCode && Activity.RESULT_OK == resultCode) {
            onDoneClick(null);
        }
    }

    /**
     * Request code used when starting the card screen and matched in processActivityResult.
     */
    private static final int REQUEST_ADD_CARD = 529832096;
}
