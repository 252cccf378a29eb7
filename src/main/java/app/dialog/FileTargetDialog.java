package app.dialog;

import android.content.Context;

import java.io.File;

/**
 * Text input dialog tied to a file
 *
 */
public class FileTargetDialog extends TextInputDialog
{
    /**
     * Owner of this dialog
     */
    public final MainActivity owner;

    /**
     * The target file object
     */
    public final File file;

    /**
     * Creates the dialog for the specified file
     *
     * @param context for the dialog
     * @param message dialog
     * @param file the dialog is about
     */
    public FileTargetDialog(MainActivity owner, Context context, String message, File file)
    {
        // Only stores the owner and the file; the base class builds the dialog itself.
        super(context, message);
        this.owner = owner;
        this.file = file;
    }

}
