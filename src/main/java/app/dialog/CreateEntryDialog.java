/*
 * A name entry dialog bound to the create listener's picker.
 */
package app.dialog;

import android.content.Context;

public class CreateEntryDialog extends FilePickerDialog.NameEntryDialog
{
    public final CreateNewListener listener;

    public CreateEntryDialog(CreateNewListener listener, Context context, String defaultName)
    {
        // NameEntryDialog is an inner class, so this qualified super call makes the listener's
        // picker its enclosing instance.
        listener.picker.super(context, defaultName);
        this.listener = listener;
    }
}
