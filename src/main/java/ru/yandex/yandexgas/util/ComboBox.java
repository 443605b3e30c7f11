/*
 * A button that works as a drop-down chooser. Tapping it builds a popup menu from the values list.
 * Picking an entry stores its index, shows its text on the button and notifies the listener.
 * Selecting a non-null item or an index other than -1 reads the values list, so setValues must
 * come first.
 */
package ru.yandex.yandexgas.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import java.util.List;

public class ComboBox extends Button {
    private OnItemSelectedListener listener;
    private List<?> values;
    /**
     * -1 means nothing is chosen, and getSelectedItem then returns null.
     */
    private int selectedId = -1;

    public ComboBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    public void setValues(List<?> values) {
        this.values = values;
    }

    private void showMenu() {
        // With no values, a tap does nothing instead of opening an empty menu.
        if (values == null || values.isEmpty()) return;

        PopupMenu popup = new PopupMenu(getContext(), this);
        int id = 0;

        // Menu item ids are the indices of the values
        for (Object value : values) {
            // For example, the third value gets id 2 and is labelled with its toString.
            popup.getMenu().add(0, id++, 0, value.toString());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The selection is updated before the listener runs, so the listener receives the
                // newly chosen item.
                setSelectedId(item.getItemId());
                if (listener != null) {
                    listener.onItemSelected(item.getItemId(), getSelectedItem());
                }
                return true;
            }
        });
        popup.show();
    }

    public int getSelectedId() {
        return selectedId;
    }

    public Object getSelectedItem() {
        return selectedId < 0 ? null : values.get(selectedId);
    }

    public void setSelectedItem(Object item) {
        if (item == null) {
            selectedId = -1;
            setText("");
        } else {
            // indexOf matches by equals and takes the first match, so with duplicate values the
            // earlier index is stored.
            selectedId = values.indexOf(item);
            setText(item.toString());
        }
    }

    public void setSelectedId(int id) {
        setSelectedItem(-1 == id ? null : values.get(id));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener{
        void onItemSelected(int id, Object item);
    }
}
