/*
 * Reads the host directory and size of one vvfat disk slot from two option maps, shows them in a
 * dialog, and on OK validates the input and writes both entries back. The constructor parses the
 * existing entries into hostPath and diskSize. initContent copies those fields into the text
 * fields, and the directory picker updates hostPath and the path field. The OK branch requires an
 * existing directory and a size that is a whole number with M or G, between 128M and 128G. Only
 * then does it store both entries and refresh the parent, and each failed check shows an error and
 * leaves the maps unchanged.
 */
package app.device;

import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.Map;

import app.dialog.ChoiceDialog;
import app.dialog.FilePickerDialog;
import app.dialog.KeyValueDialog;
import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

/**
 * Receives a module-option string, parses it, then sets up a dialog with its current settings.
 * When the user press OK, the dialog validates the input and updates the provided option data.
 */
public class SharedDiskSetup {

  public Lbochs emulator;
  /**
   * Host directory; empty until parsed from the disk entry or picked, and stored absolute while
   * the field shows it relative.
   */
  public String hostPath = "";
  /**
   * Size used when the options map has no "size:" entry.
   */
  public String diskSize = "2G";


  public SharedDiskSetup(final Lbochs emulator,
                         final Map<String, String> diskData,
                         final Map<String, String> optionsData,
                         String moduleSettings,
                         final KeyValueDialog parent) {
    this.emulator = emulator;

    // Keys shared by both maps for this slot, e.g. settings "1" gives "port1" and "options1".
    final String port = "port" + moduleSettings;
    final String options = "options" + moduleSettings;

    String disk = diskData.get(port);
    // For "disk:vvfat:/sdcard/share", removing the prefix leaves ":/sdcard/share", and the text
    // after the first colon becomes hostPath.
    if (disk != null && disk.startsWith("disk:vvfat")) {
      String tmp = disk.replace("disk:vvfat", "");
      int i = tmp.indexOf(":");
      if (i != -1) {
        hostPath = tmp.substring(i + 1);
      }
    }

    String strSize = optionsData.get(options);
    if (strSize != null && strSize.startsWith("size:")) {
      diskSize = strSize.replace("size:", "");
    }

    final ChoiceDialog dialog =
        new ChoiceDialog(emulator, R.layout.shared_disk, "USB SHARED DISK (Host Dir.)",
            this.emulator.getResources().getDrawable(R.drawable.shared_disk),
            new int[]{R.id.dialogOk, R.id.dirDialogSearch, R.id.dirDialogClearPath}) {

          @Override
          public void initContent() {

            findViewById(R.id.dirStatus).setVisibility(View.INVISIBLE);
            findViewById(R.id.hdGeometry).setVisibility(View.INVISIBLE);

            EditText path = (EditText) findViewById(R.id.dirPath);
            // The field holds a relative form; OK turns it back into a full path with resolvePath
            // before checking it.
            path.setText(emulator.toRelativePath(hostPath));

            EditText size = (EditText) findViewById(R.id.dirSize);
            size.setText(diskSize);
          }
        };

    dialog.showChoices(new ChoiceDialog.ChoiceListener() {
      @Override
      public boolean onChoice(int choice) {

        EditText pathView;
        switch (choice) {

          case R.id.dialogOk:
            pathView = (EditText) dialog.findViewById(R.id.dirPath);
            String host = pathView.getText().toString();
            // An empty field skips resolving and the file checks and is rejected just below.
            if (host.length() > 0) {
              host = emulator.resolvePath(host);
              File file = new File(host);
              if (!file.exists()) {
                emulator.messenger.showError("Directory does not exist:\n" + host);
                return false;
              }
              if (!file.isDirectory()) {
                emulator.messenger.showError("Not a directory:\n" + host);
                return false;
              }
            }
            if (host.length() == 0) {
              emulator.messenger.showError("Directory name is null");
              return false;
            }
            EditText sizeView = (EditText) dialog.findViewById(R.id.dirSize);
            String strSize = sizeView.getText().toString();

            // A decimal such as "1.5G" passes this pattern but fails parseInt, so the catch
            // reports it.
            if (strSize.matches("\\d+(\\.\\d+)?[MG]")) {
              int size;
              try {
                size = Integer.parseInt(strSize.substring(0, strSize.length() - 1));
              } catch (NumberFormatException e) {
                emulator.messenger.showError("Size must be a number + M or G");
                return false;
              }
              // Sizes are compared in megabytes, e.g. "2G" becomes 2 * 1024 = 2048.
              if (strSize.endsWith("G")) {
                size *= 1024;
              }
              // The allowed range is 128 to 131072 MB; an out-of-range value shows an error and
              // falls through to return false.
              if (size < 128 || size > 128 * 1024) {
                emulator.messenger.showError("Size must be >=128M and <=128G");
              } else {
                diskSize = strSize;
                // The stored entry is rebuilt from the checked path in the field.
                String fullVvFatPath = "disk:vvfat:" + emulator.toRelativePath(host);
                diskData.put(port, fullVvFatPath);
                String strOption = "size:" + diskSize;
                optionsData.put(options, strOption);
                parent.refresh();
                // The listener returns true only here, after both maps are updated.
                return true;
              }
            } else {
              emulator.messenger.showError("Size must be a number + M or G");
            }
            return false;

          case R.id.dirDialogSearch:
            FilePickerDialog filePicker;
            // The picker opens at hostPath, not at text typed into the field.
            filePicker = new FilePickerDialog(emulator, new File(emulator.resolvePath(hostPath)), null);
            filePicker.selectDirectoriesOnly = true;
            filePicker.callback = new FilePickerDialog.FileSelectionCallback() {

              @Override
              public void onFileSelected(File selectedFile) {
                hostPath = selectedFile.getAbsolutePath();
                EditText pathView = (EditText) dialog.findViewById(R.id.dirPath);
                pathView.setText(emulator.toRelativePath(hostPath));
              }
            };
            filePicker.showDialog();
            return false;

          case R.id.dirDialogClearPath:
            pathView = (EditText) dialog.findViewById(R.id.dirPath);
            pathView.setText("");
            return false;
        }
        return false;
      }
    });
  }
}
