package app.dialog;

import android.content.Context;

import java.io.File;

/**
 * Asks for a confirmation to overwrite existing file
 *
 */
public class OverwriteConfirmDialog extends FilePickerDialog.ConfirmOverwriteDialog
{
    /**
     * Name entry dialog that led to this confirmation
     */
    public final CreateEntryDialog owner;

    /**
     * Target file object
     */
    public final File file;

    /**
     * Creates an overwrittable file confirmation
     *
     * @param owner name entry dialog whose picker the user is returned to
     * @param context of the dialog
     * @param file target to overwrite confirm
     */
    public OverwriteConfirmDialog(CreateEntryDialog owner, Context context, File file)
    {
        // Qualified super call needed because ConfirmOverwriteDialog is an inner class of the
        // owning picker.
        owner.listener.picker.super(context);
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void onDeclined()
    {
        // Declining returns the user to the picker that was showing before the name was entered.
        owner.listener.picker.showDialog();
    }
}
