/*
 * Single choice dialog whose rows can each carry their own typeface style, text color and enabled
 * flag, looked up by the row's text. setSingleChoice only records the items and current selection;
 * show then builds an adapter that renders each row with those settings and hooks the list's
 * clicks, so the maps must be filled before show. Clicking an enabled row records it, reports it
 * through onSelected and closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

public abstract class ColoredChoiceDialog extends SingleChoiceDialog {
    /**
     * Keyed by displayed row text; a missing entry or Typeface.NORMAL keeps the default style.
     */
    public Map<CharSequence, Integer> typefaceStyles = new HashMap<CharSequence, Integer>();
    /**
     * Color.TRANSPARENT, like a missing entry, keeps the theme's text color.
     */
    public Map<CharSequence, Integer> textColors = new HashMap<CharSequence, Integer>();
    /**
     * Rows without an entry are enabled.
     */
    public Map<CharSequence, Boolean> enabledItems = new HashMap<CharSequence, Boolean>();
    public CharSequence selected;

    public ColoredChoiceDialog(Context context) {
        super (context);
    }

    @Override
    public AlertDialog.Builder setSingleChoice(CharSequence[] items, CharSequence selection) {
        // Unlike the base version, no list is attached to the builder here; show supplies it.
        this.items = items;
        selected = selection;
        return this;
    }

    @Override
    public AlertDialog show() {
        final ArrayAdapter<CharSequence> itemAdapter = new ArrayAdapter<CharSequence>(this.getContext(),
            android.R.layout.select_dialog_singlechoice, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(getContext()).inflate(android.R.layout.select_dialog_singlechoice, parent, false);
                CheckedTextView item = view.findViewById(android.R.id.text1);
                // Labels from displayItems are shown when set, and the style maps are looked up
                // with that shown text.
                CharSequence text = displayItems == null ? items[position] : displayItems[position];
                item.setText(text);
                Boolean enabled = enabledItems.get(text);
                item.setEnabled(enabled != null ? enabled : true);
                Integer style = typefaceStyles.get(text);
                if (style != null && style != Typeface.NORMAL) {
                    item.setTypeface(null, style);
                }
                Integer color = textColors.get(text);
                if (color != null && color != Color.TRANSPARENT) {
                    item.setTextColor(color);
                }
                item.setChecked(text.equals(selected));
                return view;
            }
        };
        // Null listener: clicks go to the list listener set after create, which can skip disabled
        // rows.
        this.setAdapter(itemAdapter, null);
        final AlertDialog alert = create();
        final ListView listView = alert.getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CharSequence selected = items[position];
                // This lookup uses the items value, not the display label.
                Boolean enabled = enabledItems.get(selected);
                // A disabled row is ignored and the dialog stays open.
                if (enabled != null && !enabled) {
                    return;
                }
                ColoredChoiceDialog.this.selected = selected;
                onSelected(selected.toString());
                alert.dismiss();
            }
        });
        alert.show();
        return alert;
    }
}
