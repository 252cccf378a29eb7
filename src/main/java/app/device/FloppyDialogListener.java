/*
 * Handles the buttons of the floppy dialog that FloppyConfig builds. OK validates the typed path
 * and the type radio, then writes path, type, readonly and status into the emulator parameters. It
 * applies them at runtime, saves the same values in the emulator config and closes the options
 * menu. Search opens a file picker whose FloppyFileListener writes back into this same dialog, and
 * clear path empties the text field.
 */
package app.device;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.ChoiceDialog;
import app.dialog.FilePickerDialog;

import java.io.File;

import lb.myapp.lbochs.JavaInterfaceLbochs;
import lb.myapp.lbochs.R;

public class FloppyDialogListener implements ChoiceDialog.ChoiceListener {

  public final FloppyConfig config;

  public final ChoiceDialog dialog;

  public FloppyDialogListener(FloppyConfig config, ChoiceDialog dialog) {
    this.config = config;
    this.dialog = dialog;
  }

  @Override
  public boolean onChoice(int viewId) {
    switch (viewId) {
      case R.id.dialogOk: {
        String path = ((EditText) dialog.findViewById(R.id.floppyPath))
            .getText().toString();
        // Status comes from the checked status radio through viewIdToEnum, so 1 means inserted and
        // 0 ejected; only an inserted disk needs an existing image.
        int status = config.viewIdToEnum(((RadioGroup) dialog.findViewById(R.id.floppyStatus)).getCheckedRadioButtonId());
        // 1: inserted
        if (status == 1) {
          // Check whether the image file exists
          if (path.length() > 0) {
            // A non-empty path is resolved before the existence check, and this resolved form is
            // what gets stored; for a disk that is not inserted, the typed text is stored without
            // being resolved or checked.
            path = config.emulator.resolvePath(path);
            if (!new File(path).exists()) {
              config.emulator.messenger.showError("File does not exist:\n" + path);
              return false;
            }
          }
          if (path.length() == 0) {
            config.emulator.messenger.showError("File name is null");
            return false;
          }
        }
        int floppyType = ((RadioGroup) dialog.findViewById(R.id.floppyType))
            .getCheckedRadioButtonId();
        // RadioGroup reports -1 when no button is checked.
        if (floppyType == -1) {
          config.emulator.messenger.showError("Floppy type not specified");
          return false;
        }
        // Set the floppy configuration
        int enumValue = config.viewIdToEnum(floppyType);
        JavaInterfaceLbochs.setParamString("floppy.0.path", config.emulator.toRelativePath(path));
        JavaInterfaceLbochs.setParamEnum("floppy.0.type", enumValue);
        boolean readonly = ((CheckBox) dialog.findViewById(R.id.floppyReadonly)).isChecked();
        JavaInterfaceLbochs.setParamBool("floppy.0.readonly", readonly);
        JavaInterfaceLbochs.setParamEnum("floppy.0.status", status);
        // All parameters are set first and then applied together, before the same values are saved
        // to the config below.
        JavaInterfaceLbochs.updateRuntimeOptions();
        // Save the floppy configuration
        String fdDevice = "1_44";
        // Maps the type enum to the config's device name: 14 gives "720k", 12 "1_44" and 13
        // "2_88", and anything else keeps "1_44".
        switch (enumValue) {
          case 14: fdDevice = "720k"; break;
          case 12: fdDevice = "1_44"; break;
          case 13: fdDevice = "2_88"; break;
        }
        config.emulator.config.setFloppyImage(fdDevice,
            config.emulator.toRelativePath(path),
            status == 1, readonly);
        config.emulator.resetMenuState();
        config.emulator.drivesMenu = true;
        config.emulator.optionsMenu.dismissDialog(true);
        return true;
      }
      case R.id.floppyDialogSearch: {
        // Show the file picker dialog
        final FilePickerDialog picker = new FilePickerDialog(config.emulator,
            new File(config.emulator.resolvePath(config.imagePath)), null);
        picker.fileIcon = config.emulator.getResources().getDrawable(R.drawable.floppy);
        picker.setExtensions(new String[] { ".ima", ".vfd", ".img", ".fd" });
        picker.callback = new FloppyFileListener(this);
        picker.showDialog();
        // Search and clear only change fields of the open dialog and return false, whereas OK
        // returns true only after the settings have been written.
        return false;
      }
      case R.id.floppyDialogClearPath:
        ((EditText) dialog.findViewById(R.id.floppyPath)).setText("");
        return false;
    }
    return false;
  }

}
