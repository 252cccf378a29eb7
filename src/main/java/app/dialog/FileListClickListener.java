/*
 * Handles a tap on a picker row. It resolves the tapped name to a file, lists it in a fresh dialog
 * if it is a directory, and otherwise hands it to the callback.
 */
package app.dialog;

import android.content.DialogInterface;

import java.io.File;

public class FileListClickListener implements DialogInterface.OnClickListener
{
    public final FilePickerDialog picker;

    public FileListClickListener(FilePickerDialog picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        File old = picker.currentDir;
        String sel = picker.entries[which].name;

        File next;

        // At one of the roots, ".." keeps the current directory, so the same listing is reloaded;
        // everywhere else it moves to the parent.
        if(sel.equals(".."))
        {
            // Going up stops at the storage roots
            next = null;
            for(File root : picker.roots)
            {
                if(picker.currentDir.getAbsolutePath().equals(root.getAbsolutePath()))
                {
                    next = picker.currentDir;
                    break;
                }
            }
            if(next == null)
                next = old.getParentFile();
        }
        else
        {
            next = new File(old, sel);
        }

        // A directory becomes the new listing, and showDialog dismisses the previous dialog.
        if(next.isDirectory())
        {
            picker.loadDirectory(next);
            picker.showDialog();
        }
        else
        {
            picker.callback.onFileSelected(next);
        }

    }
}
