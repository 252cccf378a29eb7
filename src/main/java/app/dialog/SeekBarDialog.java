/*
 * Dialog of stacked sliders, each letting the user pick one value from a fixed list. addItem
 * records a label, the allowed values and the starting position; show lays out a bold label, a
 * SeekBar and a value text for every item inside a scroll view, wires each SeekBar to a
 * SeekBarProgressListener and the Ok button to a SyncSettingsListener. Items must be added before
 * show, which reads the list once.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class SeekBarDialog extends AlertDialog.Builder {
    public List<SliderItem> items = new ArrayList<SliderItem>();

    public class SliderItem {
        public String label;
        /**
         * Highest progress, values.length - 1, so progress maps one to one onto indexes of values.
         */
        public int max;
        /**
         * Current position in values.
         */
        public int index;
        public int[] values;
    }

    public SeekBarDialog(Context context) {
        super(context);
    }

    public void addItem(String label, int values[], int value) {
        SliderItem slider = new SliderItem();
        slider.label = label;
        // Empty values gives -1.
        slider.max = values.length - 1;
        // with no values the given value is kept as the index
        int index = value;
        if (values.length != 0) {
            index = 0;
            // Example: values {1, 2, 4} and value 4 give index 2; value 3 matches nothing and
            // falls back to 0.
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    index = i;
                    break;
                }
            }
        }
        slider.index = index;
        slider.values = values;
        items.add(slider);
    }

    public int valueAt(int[] items, int i) {
        // A null or empty array returns i unchanged; an out-of-range i returns the first value.
        // Example: {10, 20, 30} with i 5 gives 10.
        return (items == null || items.length == 0 || i < 0 || i >= items.length) ?
                (items != null && items.length != 0) ? items[0] : i
            : items[i];
    }

    @Override
    public AlertDialog show() {
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (final SliderItem item : items) {
            final TextView t = new TextView(this.getContext());
            t.setTextAppearance(android.R.style.TextAppearance_Large);
            t.setTypeface(null, Typeface.BOLD);
            t.setText(item.label);
            SeekBar s = new SeekBar(this.getContext());
            s.setMax(item.max);
            s.setProgress(item.index);
            final TextView v = new TextView(this.getContext());
            v.setTextAppearance(android.R.style.TextAppearance_Large);
            v.setTypeface(null, Typeface.BOLD);
            v.setText("   " + valueAt(item.values, item.index));
            layout.addView(t);
            layout.addView(s);
            layout.addView(v);
            // Progress is written straight back into the item, so items holds the chosen positions
            // that the Ok button's SyncSettingsListener commits.
            s.setOnSeekBarChangeListener(new SeekBarProgressListener(this, item, v));
        }
        this.setPositiveButton("Ok", new SyncSettingsListener(this));
        ScrollView s = new ScrollView(this.getContext());
        s.addView(layout);
        this.setView(s);
        return super.show();
    }
}
