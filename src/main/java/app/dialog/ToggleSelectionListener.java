/*
 * Flips the picker between a directories-only listing and a file listing, then reloads the current
 * directory and shows it again.
 */
package app.dialog;

import android.content.DialogInterface;

public class ToggleSelectionListener implements DialogInterface.OnClickListener
{
    public final FilePickerDialog picker;

    public ToggleSelectionListener(FilePickerDialog picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        picker.selectDirectoriesOnly = !picker.selectDirectoriesOnly;
        // The reload is needed because the filter reads the flag only while listing.
        picker.loadDirectory(picker.currentDir);
        picker.showDialog();
    }
}
