/*
 * Builds a dialog with a slider and a value label, and passes the chosen value to onValueSelected
 * when Ok is pressed. It works in one of two modes. With a value list, the slider moves over list
 * indices and valueAt maps each index to its value. Without a list, the slider runs from min to
 * max and valueAt returns the number unchanged.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public abstract class ValuePickerDialog extends AlertDialog.Builder
{
    public int[] values;

    public int minValue;
    public int currentValue;

    public ValuePickerDialog(Context context, int[] values, int currentValue)
    {
        super(context);
        this.values = values;
        int maxValue = values.length - 1;

        // currentValue becomes the index of the first entry equal to it, or 0 if there is none:
        // with values {128, 256, 512} and 256, it becomes index 1.
        if(values.length != 0)
        {
            // The slider works on indices into the value list
            int index = 0;
            for(int i = 0; i < this.values.length; ++i)
            {
                if(this.values[i] == currentValue)
                {
                    index = i;
                    break;
                }
            }
            currentValue = index;
        }

        setupSlider(0, maxValue, currentValue);
    }

    /**
     * This constructor leaves values null, so valueAt passes numbers through unchanged.
     */
    public ValuePickerDialog(Context context, int min, int max, int value)
    {
        super(context);
        setupSlider(min, max, value);
    }

    public int valueAt(int idx)
    {
        if(values == null || values.length == 0)
            return idx;

        // An index outside the list falls back to the first value.
        if(idx < 0 || idx >= values.length)
            return values[0];

        return values[idx];
    }

    public void setupSlider(int min, int max, int value)
    {
        this.minValue = min;
        this.currentValue = value;
        final SeekBar slider = new SeekBar(getContext());
        // The seek bar counts from 0, so the range is shifted: min 16, max 64 and value 32 give a
        // max of 48 and a progress of 16.
        slider.setMax(max - min);
        slider.setProgress(value - min);

        final TextView label = new TextView(getContext());
        label.setTextAppearance(android.R.style.TextAppearance_Large);
        label.setTypeface(null, Typeface.BOLD);
        label.setText("   " + valueAt(value));

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(slider);
        layout.addView(label);

        setView(layout);

        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if(!fromUser)
                        return;

                    // Shifting back by minValue restores the real number; in list mode minValue is
                    // 0, so currentValue is the list index.
                    currentValue = minValue + progress;

                    label.setText("   " + valueAt(currentValue));
                }
            });

        setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Ok reports the mapped value, not the slider index.
                    onValueSelected(valueAt(currentValue));
                }
            });
    }

    public abstract void onValueSelected(int value);
}
