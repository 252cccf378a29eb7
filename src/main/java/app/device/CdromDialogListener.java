/*
 * Handles the CD-ROM dialog's buttons: browse for an .iso image, clear the path field, or confirm.
 * The picker callback writes the chosen absolute path into the shared CdromConfig and shows it in
 * relative form in the cdromPath field. Confirming reads that field back, resolves it and checks
 * that the file exists. It then stores "cdrom:" plus the relative path in map under key and
 * refreshes resultDialog. Only a successful confirm returns true.
 */
package app.device;

import android.widget.EditText;

import java.io.File;
import java.util.Map;

import app.dialog.ChoiceDialog;
import app.dialog.FilePickerDialog;
import app.dialog.KeyValueDialog;
import lb.myapp.lbochs.R;

/** cdrom configuration dialog listener
 */
public class CdromDialogListener implements ChoiceDialog.ChoiceListener {
    /**
     * Shared with CdromConfig and UsbCdromDialog; its path is where the picker starts and is
     * replaced on each pick.
     */
    public final CdromConfig config;
    public final ChoiceDialog dialog;
    /**
     * Option map whose entry under key is overwritten on confirm; key is "port" plus the option
     * value, as built by CdromConfig.
     */
    public final Map map;
    public final String key;
    public final KeyValueDialog resultDialog;

    public CdromDialogListener(CdromConfig config, ChoiceDialog dialog, Map map, String key, KeyValueDialog resultDialog) {
        this.config = config;
        this.dialog = dialog;
        this.map = map;
        this.key = key;
        this.resultDialog = resultDialog;
    }

    @Override
    public boolean onChoice(int id) {
        switch (id) {
            case R.id.cdromDialogSearch:
                // The picker opens at the last picked or loaded path, resolved to a full file
                // location.
                FilePickerDialog dialog = new FilePickerDialog(config.app, new File(config.app.resolvePath(config.path)), null);

                dialog.fileIcon = config.app.getResources().getDrawable(R.drawable.cdrom);
                dialog.setExtensions(new String[]{".iso"});
                dialog.callback = new FilePickerDialog.FileSelectionCallback() {
                    @Override
                    public void onFileSelected(File file) {
                        // Keeping the absolute path in config makes the next browse start there,
                        // while the field shows the shorter relative form.
                        config.path = file.getAbsolutePath();
                        ((EditText) CdromDialogListener.this.dialog.findViewById(R.id.cdromPath)).setText(config.app.toRelativePath(config.path));
                    }
                };
                dialog.showDialog();
                break;

            case R.id.cdromDialogClearPath: // clear chosen path
                ((EditText)CdromDialogListener.this.dialog.findViewById(R.id.cdromPath)).setText("");
                break;

            case R.id.dialogOk:
                // The field, typed or picked, must be non-empty and exist; it is what is stored.
                String path = ((EditText)CdromDialogListener.this.dialog.findViewById(R.id.cdromPath)).getText().toString();

                // The field is resolved before the existence check, so a relative entry is tested
                // against the same location that is later stored.
                if (path.length() > 0) {
                    path = config.app.resolvePath(path);
                    File f = new File(path);

                    if (!f.exists()) {
                        config.app.messenger.showError("File does not exist:\n" + path);
                        return false;
                    }
                }

                // An empty field fails here, so only a non-empty path to an existing file reaches
                // the map.
                if (path.length() == 0) {
                    config.app.messenger.showError("File name is null");
                    return false;
                }

                // Written in the "cdrom:" prefix form that CdromConfig strips when the dialog is
                // opened again.
                map.put(key, "cdrom:" + config.app.toRelativePath(path));

                // Lets the option view show the new value at once.
                resultDialog.refresh();
                return true;

            default:
                return false;
        }

        return false;
    }
}
