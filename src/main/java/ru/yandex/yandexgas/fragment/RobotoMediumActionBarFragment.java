/*
 * Turns each options-menu item that has a title and no action view into a Button inflated from
 * action_button, so the item shows as that styled button. A click on the button goes to
 * onOptionsItemSelected, just as tapping the item would.
 */
package ru.yandex.yandexgas.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import ru.yandex.yandexgas.R;

public class RobotoMediumActionBarFragment extends BaseFragment {
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            final MenuItem menuItem = menu.getItem(i);
            // Items with an empty title or with their own action view stay as they are.
            if (menuItem.getTitle().length() != 0 && menuItem.getActionView() == null) {
                Button button = (Button) getActivity().getLayoutInflater().inflate(R.layout.action_button, null);
                button.setText(menuItem.getTitle());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOptionsItemSelected(menuItem);
                    }
                });
                // The enabled state is copied once, when the menu is created.
                button.setEnabled(menuItem.isEnabled());
                menuItem.setActionView(button);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
