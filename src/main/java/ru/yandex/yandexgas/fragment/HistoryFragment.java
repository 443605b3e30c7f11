/*
 * Lists the user's purchase history, newest first. onCreateView builds an adapter whose rows show
 * date, liters, amount, station name and fuel type, then requests all orders from time 0 to now.
 * The response carries orders and stations separately, so each order is linked to its station by
 * id and to that station's fuel item by the order's item id before the orders are added and
 * sorted. If no orders come back a placeholder text is shown; a failed request changes nothing.
 */
package ru.yandex.yandexgas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Date;

import ru.yandex.yandexgas.R;
import ru.yandex.yandexgas.api.model.GasStation;
import ru.yandex.yandexgas.api.model.GasStationItem;
import ru.yandex.yandexgas.api.model.Order;
import ru.yandex.yandexgas.api.model.PurchaseHistoryResponse;
import ru.yandex.yandexgas.api.util.OnCompletedListener;
import ru.yandex.yandexgas.application.YandexGasApplication;

public class HistoryFragment extends BaseFragment {

    private ArrayAdapter<Order> listAdapter;
    private View noPurchasesText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        setActivityTitle(getString(R.string.purchase_history));

        // Uses the device's date format setting, so the same time may read day-first or
        // month-first depending on the user.
        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());

        noPurchasesText = view.findViewById(R.id.no_purchases_text);
        ListView listView = (ListView) view.findViewById(R.id.history_list);
        listAdapter = new ArrayAdapter<Order>(getActivity(), R.layout.item_history) {
            // At most one decimal place with trailing zeros dropped: 12.34 shows as 12.3 and 40.0
            // as 40, with the locale's decimal separator.
            final DecimalFormat qtyFormat = new DecimalFormat("#.#");

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                // A recycled row is reused as is, so every field below must be set on each call,
                // including the cleared cases.
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.item_history, parent, false);
                }

                Order order = getItem(position);
                TextView dateText = (TextView) itemView.findViewById(R.id.date_text);
                // status.time is taken as milliseconds since the epoch, the unit the Date
                // constructor expects.
                dateText.setText(dateFormat.format(new Date(order.status.time)));

                TextView quantityText = (TextView) itemView.findViewById(R.id.quantity_text);
                quantityText.setText(getString(R.string.liters, qtyFormat.format(order.qty)));

                TextView amountText = (TextView) itemView.findViewById(R.id.amount_text);
                amountText.setText(getString(R.string.uah, order.amt));

                if (order.gasStation != null) {
                    TextView nameText = (TextView)itemView.findViewById(R.id.name_text);
                    nameText.setText(order.gasStation.name);
                } else {
                    // A recycled row must not keep the previous order's station.
                    ((TextView) itemView.findViewById(R.id.name_text)).setText(null);
                }

                if (order.gasStationItem != null) {
                    TextView gasTypeText = (TextView)itemView.findViewById(R.id.gas_type_text);
                    gasTypeText.setText(order.gasStationItem.name);
                } else {
                    ((TextView) itemView.findViewById(R.id.gas_type_text)).setText(null);
                }

                return itemView;
            }
        };
        listView.setAdapter(listAdapter);

        // Runs on each view creation, filling the fresh adapter created above.
        loadData();

        return view;
    }

    private void loadData() {
        YandexGasApplication.getFuellingAPI().getPurchaseHistory(0L, System.currentTimeMillis(),
                new OnCompletedListener<PurchaseHistoryResponse>() {
                    @Override
                    public void onCompleted(PurchaseHistoryResponse response) {
                        // The callback can arrive after the fragment is detached; the check keeps
                        // it from touching views of a screen that is gone.
                        if (isAdded()) {
                            if (response.orders != null && !response.orders.isEmpty()) {
                                // Attach the matching station and fuel item to each order
                                for (Order order : response.orders) {
                                    // Linear search where the first station with an equal id wins;
                                    // each order's sp_id, and item for matched orders, must be
                                    // non-null because equals is called on them, and points must
                                    // be non-null whenever orders is non-empty.
                                    for (GasStation gasStation : response.points) {
                                        if (order.sp_id.equals(gasStation.id)) {
                                            order.gasStation = gasStation;
                                            break;
                                        }
                                    }

                                    // An order with no matching station keeps gasStation and
                                    // gasStationItem null. getView then clears the name and fuel
                                    // type.
                                    if (order.gasStation != null) {
                                        for (GasStationItem item : order.gasStation.items) {
                                            if (order.item.equals(item.id)) {
                                                order.gasStationItem = item;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Orders are added before sorting, so the comparator below sees
                                // the whole list at once.
                                listAdapter.addAll(response.orders);
                                // Newest orders first
                                listAdapter.sort(new Comparator<Order>() {
                                    @Override
                                    public int compare(Order lhs, Order rhs) {
                                        // Returns 1 when lhs is older so it sorts after rhs: times
                                        // 1000 and 2000 give 1, placing the 2000 order first;
                                        // equal times give 0.
                                        return lhs.status.time < rhs.status.time ? 1
                                                : (lhs.status.time > rhs.status.time ? -1 : 0);
                                    }
                                });
                            } else {
                                // Reached for both a null and an empty order list.
                                noPurchasesText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Failures are ignored: no rows are added and the placeholder is not made
                    // visible here.
                    @Override
                    public void onFailed() {
                    }
                }
        );
    }
}
