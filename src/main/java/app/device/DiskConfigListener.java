/*
 * Handles the shared-disk dialog's buttons: browse for a directory, clear the path, open the
 * geometry editor, or confirm. Confirm checks the directory only when the disk is enabled and
 * turns a typed size into geometry. It then writes the relative path, geometry and flag through
 * setVvfatDisk and sets the app's configChanged and hardDiskMenu flags. DiskPathPickedListener and
 * GeometryDialog reach the shared DiskConfig and the dialog's views through this listener's config
 * and dialog fields.
 */
package app.device;

import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.File;
import java.util.LinkedHashMap;

import app.dialog.ChoiceDialog;
import app.dialog.FilePickerDialog;
import lb.myapp.lbochs.R;

/** shared disk dialog listener
 */
public class DiskConfigListener implements ChoiceDialog.ChoiceListener {
    public final DiskConfig config;
    public final ChoiceDialog dialog;

    public DiskConfigListener(DiskConfig config, ChoiceDialog dialog) {
        this.config = config;
        this.dialog = dialog;
    }

    @Override
    public boolean onChoice(int id) {
        switch (id) {
            case R.id.dirDialogSearch:
                FilePickerDialog dialog = new FilePickerDialog(config.app, new File(config.app.resolvePath(config.path)),
                        null);
                // Only directories can be picked; the callback stores the choice in config.path
                // and the path field.
                dialog.selectDirectoriesOnly = true;
                dialog.callback = new DiskPathPickedListener(this);
                dialog.showDialog();
                break;

            case R.id.dirDialogClearPath: // clear chosen path
                ((EditText)DiskConfigListener.this.dialog.findViewById(R.id.dirPath)).setText("");
                break;

            case R.id.dialogOk:
                String path = ((EditText)DiskConfigListener.this.dialog.findViewById(R.id.dirPath)).getText().toString();
                int sel = ((RadioGroup)DiskConfigListener.this.dialog.findViewById(R.id.dirStatus)).getCheckedRadioButtonId();
                boolean en = sel == R.id.dirEnabled;

                // With the disk disabled no path check is made, so an empty or missing directory
                // is still saved along with the false flag.
                if (en) {
                    if (path.length() > 0) {
                        path = config.app.resolvePath(path);
                        File f = new File(path);

                        if (!f.exists()) {
                            config.app.messenger.showError("Directory does not exist:\n" + path);
                            return false;
                        } else if (!f.isDirectory()) {
                            config.app.messenger.showError("Not a directory:\n" + path);
                            return false;
                        }
                    }

                    if (path.length() == 0) {
                        config.app.messenger.showError("Directory name is null");
                        return false;
                    }
                }

                // A typed size must become geometry before it is stored. Clearing the flag
                // afterwards keeps an unchanged size from being parsed again.
                if (config.sizeChanged) {
                    if (!config.validateSize())
                        return false;

                    config.sizeChanged = false;
                }

                // The path is stored in relative form, together with the geometry map as it
                // stands.
                config.app.config.setVvfatDisk(config.app.toRelativePath(path), config.geometry, en);

                config.app.configChanged = true;
                config.app.resetMenuState();

                config.app.hardDiskMenu = true;
                config.app.optionsMenu.dismissDialog(true);
                return true;

            case R.id.hdGeometry:
                // The geometry editor must start from the geometry that matches a freshly typed
                // size; an invalid size keeps the editor from opening.
                if (config.sizeChanged) {
                    if (!config.validateSize())
                        return false;

                    config.sizeChanged = false;
                }

                // show geometry dialog
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("cylinders", config.geometry.get("cylinders"));
                map.put("heads", config.geometry.get("heads"));
                map.put("spt", config.geometry.get("spt"));

                // On confirm, GeometryDialog writes edits back into config.geometry and the size
                // field through this listener.
                GeometryDialog gd = new GeometryDialog(this, config.app, map);
                gd.buildList(map);
                gd.setTitle("Shared Disk Geometry");
                gd.setIcon(R.drawable.disk);
                gd.show();
                break;

            default:
                return false;
        }

        return false;
    }
}
