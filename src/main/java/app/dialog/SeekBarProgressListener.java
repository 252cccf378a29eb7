package app.dialog;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Updates a label text based on progress of a seek bar
 */
public class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Label whose text is to be updated
     */
    public final TextView label;

    /**
     * Slider item to be updated as represented by the seek bar
     */
    public final SeekBarDialog.SliderItem item;

    /**
     * Object that holds the slider with this listener
     */
    public final SeekBarDialog owner;

    /**
     * Creates a seek bar progress listener
     *
     * @param owner which shows the label and the slider
     * @param item represents the owner's slider
     * @param label whose text is to be updated to reflect the current slider progress
     */
    public SeekBarProgressListener(SeekBarDialog owner, SeekBarDialog.SliderItem item, TextView label)
    {
        this.owner = owner;
        this.item = item;
        this.label = label;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags update the index; changes set from code are ignored.
        if(!fromUser)
            return;

        item.index = progress;
        // The label shows the mapped value, not the raw slider position.
        label.setText("   " + owner.valueAt(item.values, item.index));
    }
}
