/*
 * Passes the picker's current directory to its selection callback on a button press, so a
 * directory can be chosen without opening it.
 */
package app.dialog;

import android.content.DialogInterface;

public class ChooseCurrentListener implements DialogInterface.OnClickListener
{
    public final FilePickerDialog picker;

    public ChooseCurrentListener(FilePickerDialog picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        picker.callback.onFileSelected(picker.currentDir);
    }
}
