/*
 * Cycles the picker to the next storage root, wrapping after the last one, and shows that root's
 * listing.
 */
package app.dialog;

import android.content.DialogInterface;

public class SwitchRootListener implements DialogInterface.OnClickListener
{
    public final FilePickerDialog picker;

    public SwitchRootListener(FilePickerDialog picker)
    {
        this.picker = picker;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // With two roots, index 1 becomes (1 + 1) % 2 = 0.
        picker.rootIndex = (picker.rootIndex + 1) % picker.rootNames.length;
        picker.loadDirectory(picker.roots[picker.rootIndex]);
        picker.showDialog();
    }
}
