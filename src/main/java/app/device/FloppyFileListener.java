/*
 * Receives a file picked for the floppy dialog, stores its absolute path on the FloppyConfig,
 * shows that path relative in the path field and checks a type radio guessed from the file size.
 */
package app.device;

import android.widget.EditText;
import android.widget.RadioButton;

import app.dialog.FilePickerDialog;

import java.io.File;

import lb.myapp.lbochs.R;

public class FloppyFileListener implements FilePickerDialog.FileSelectionCallback {

  public final FloppyDialogListener dialogListener;

  public FloppyFileListener(FloppyDialogListener dialogListener) {
    this.dialogListener = dialogListener;
  }

  /**
   * Files above 1.5 MiB (1572864 bytes) pick 2.88M, files above 800 KiB (819200 bytes) pick 1.44M,
   * and the rest pick 720K; a 1474560-byte image lands on 1.44M.
   */
  @Override
  public void onFileSelected(File file) {
    // The absolute path is kept on the config, so a later search starts the picker from this file.
    dialogListener.config.imagePath = file.getAbsolutePath();
    ((EditText) dialogListener.dialog.findViewById(R.id.floppyPath))
        .setText(dialogListener.config.emulator.toRelativePath(dialogListener.config.imagePath));
    // Set the floppy type
    if (file.length() > 1.5 * 1024 * 1024) {
      // 2.88MB
      ((RadioButton) dialogListener.dialog.findViewById(dialogListener.config.enumToViewId(13)))
          .setChecked(true);
    } else if (file.length() > 800 * 1024) {
      // 1.44MB
      ((RadioButton) dialogListener.dialog.findViewById(dialogListener.config.enumToViewId(12)))
          .setChecked(true);
    } else {
      // 720K
      ((RadioButton) dialogListener.dialog.findViewById(dialogListener.config.enumToViewId(14)))
          .setChecked(true);
    }
  }

}
