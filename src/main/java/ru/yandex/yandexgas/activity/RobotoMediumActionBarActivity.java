/*
 * Replaces each titled menu item that has no action view with a Button inflated from
 * action_button. A tap on the button goes through onMenuItemSelected, as if the item itself were
 * chosen.
 */
package ru.yandex.yandexgas.activity;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import ru.yandex.yandexgas.R;

public class RobotoMediumActionBarActivity extends BaseActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final int size = menu.size();
        for (int i = 0; i < size; i++) {
            final MenuItem menuItem = menu.getItem(i);
            if (menuItem.getTitle().length() != 0 && menuItem.getActionView() == null) {
                final Button button = (Button) getLayoutInflater().inflate(R.layout.action_button, null);
                button.setText(menuItem.getTitle());

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemSelected(0, menuItem);
                    }
                });
                // The enabled state is copied once here; later changes to the item do not reach
                // the button.
                button.setEnabled(menuItem.isEnabled());
                menuItem.setActionView(button);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
}
