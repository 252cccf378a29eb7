/*
 * Stores the directory picked for the shared disk as an absolute path in DiskConfig, where the
 * next browse starts, and shows it in relative form in the dialog's path field.
 */
package app.device;

import android.widget.EditText;

import java.io.File;

import app.dialog.FilePickerDialog;
import lb.myapp.lbochs.R;

/** shared disk directory pick callback
 */
public class DiskPathPickedListener implements FilePickerDialog.FileSelectionCallback {
    public final DiskConfigListener listener;

    public DiskPathPickedListener(DiskConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFileSelected(File file) {
        listener.config.path = file.getAbsolutePath();

        ((EditText)this.listener.dialog.findViewById(R.id.dirPath)).setText(this.listener.config.app.toRelativePath(listener.config.path));
    }
}
