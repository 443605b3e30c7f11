package ru.yandex.yandexgas.activity;

import android.view.Menu;
import android.view.MenuItem;

import ru.yandex.yandexgas.R;

/**
 * An activity whose action bar shows only a close button, which finishes it.
 */
public class SimpleActivity extends RobotoMediumActionBarActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_only, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
