package app.dialog;

import android.content.Context;

import java.io.File;

/**
 * Renames a file/directory to the entered name
 *
 */
public class RenameFileDialog extends InputDialogBuilder
{
    /**
     * Owner that reports a failed rename
     */
    public final MainActivity owner;

    /**
     * The target file object to rename
     */
    public final File file;

    /**
     * Creates a file rename dialog with specified context and target
     *
     * @param context of the dialog
     * @param file to rename
     */
    public RenameFileDialog(MainActivity owner, Context context, String message, File file)
    {
        super(context, message);
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void onValueEntered(String value)
    {
        // The new name is resolved next to the original, so this renames in place and does not
        // move to another directory.
        if (!file.renameTo(new File(file.getParent(), value)))
            owner.messenger.showError("Rename file failed for some reason");
    }

}
