/*
 * When the create button is pressed, opens a name entry dialog in the picker's activity, prefilled
 * with the picker's default name.
 */
package app.dialog;

import android.content.DialogInterface;

public class CreateNewListener implements DialogInterface.OnClickListener
{
    public final FilePickerDialog picker;

    public CreateNewListener(FilePickerDialog picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        CreateEntryDialog nameDialog = new CreateEntryDialog(this, picker.activity, picker.defaultName);
        nameDialog.show();
    }
}
