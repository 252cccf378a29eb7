/*
 * Builds and shows the hard disk dialog for either the primary or the secondary disk and writes
 * the result back to the emulator config. The constructor loads path, format, enabled state and
 * geometry, and the dialog displays them. One listener handles every button: OK validates and
 * saves the disk; search opens a file picker that fills in the path and guesses the format; the
 * format radios enable or clear geometry; and the geometry button edits cylinders, heads and spt.
 * The geometry map is shared by the loaded config, the geometry editor and the final save.
 */
package app.device;

import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.ChoiceDialog;
import app.dialog.FilePickerDialog;
import app.dialog.InputDialogBuilder;
import app.dialog.KeyValueDialog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

/**
 * Configures a hard disk image file for the emulator. Supports configuration of the primary disk or
 * secondary disk, with parameters for path, format, and geometry options.
 */
public class HardDiskConfig {

  public Lbochs emulator;

  public String imagePath;

  /**
   * Keys used here are cylinders, heads and spt, with string values; an absent key means no value
   * was given.
   */
  public Map<String, String> geometry = new HashMap<>();

  public HardDiskConfig(Lbochs emulator, boolean primary) {
    this.emulator = emulator;

    boolean enabled;

    // The read calls fill these buffers in place, so they act as out-parameters.
    StringBuffer path = new StringBuffer();
    StringBuffer type = new StringBuffer();

    // geometry is filled in place by the read call, so values loaded from config become this
    // object's geometry.
    if (primary)
      enabled = emulator.config.readPrimaryDisk(path, type, geometry);
    else
      enabled = emulator.config.readSecondaryDisk(path, type, geometry);

    String diskType;

    // With no stored path, the path field starts empty and no format is preselected.
    if (path.length() > 0) {
      imagePath = path.toString();
      diskType = type.toString();
    } else {
      imagePath = "";
      diskType = null;
    }

    // Initialize dialog
    final ChoiceDialog dialog = new ChoiceDialog(emulator, R.layout.hd, "Hard Disk",
        this.emulator.getResources().getDrawable(R.drawable.disk),
        new int[] { R.id.dialogOk, R.id.hdDialogSearch, R.id.hdDialogClearPath,
            R.id.hdFlat, R.id.hdGrowing, R.id.hdVmdk, R.id.hdVdi, R.id.hdVpc, R.id.hdGeometry }) {
      // A disabled disk checks the disabled radio, otherwise the layout's default stays. An
      // unknown stored format gives -1, which RadioGroup.check treats as clearing the selection.
      // Geometry can be edited only while the format is flat.
      @Override
      public void initContent() {
        // Initialize path
        ((EditText) findViewById(R.id.hdPath))
            .setText(HardDiskConfig.this.emulator.toRelativePath(imagePath));

        // Initialize status
        if (!enabled)
          ((RadioGroup) findViewById(R.id.hdStatus)).check(R.id.hdDisabled);

        // Initialize type
        if (diskType != null)
          ((RadioGroup) findViewById(R.id.hdType)).check(typeToViewId(diskType));

        // Initialize geometry
        findViewById(R.id.hdGeometry).setEnabled("flat".equals(diskType));
      }
    };

    // Register event listener
    dialog.showChoices(new ChoiceDialog.ChoiceListener() {
      @Override
      public boolean onChoice(int viewId) {
        switch (viewId) {
          case R.id.dialogOk: {
            // Perform validity checks
            String path = ((EditText) dialog.findViewById(R.id.hdPath)).getText().toString();
            // This enabled shadows the loaded one and reflects the status radio at the moment OK
            // is pressed.
            final boolean enabled = ((RadioGroup) dialog.findViewById(R.id.hdStatus))
                .getCheckedRadioButtonId() == R.id.hdEnabled;
            // Check whether the image file exists
            if (enabled) {
              // Only an enabled disk must name an existing file; a non-empty path is resolved
              // first, and the resolved form is what gets compared and stored.
              if (path.length() > 0) {
                path = HardDiskConfig.this.emulator.resolvePath(path);
                if (!new File(path).exists()) {
                  HardDiskConfig.this.emulator.messenger.showError("File does not exist:\n" + path);
                  return false;
                }
              }
              if (path.length() == 0) {
                HardDiskConfig.this.emulator.messenger.showError("File name is null");
                return false;
              }
            }
            int hdType = ((RadioGroup) dialog.findViewById(R.id.hdType)).getCheckedRadioButtonId();
            if (hdType == -1) {
              HardDiskConfig.this.emulator.messenger.showError("Disk format not specified");
              return false;
            }
            // Check whether the image file is already in use
            StringBuffer diskPath = new StringBuffer();
            // Reads the path of the other disk slot, if that slot has one, passing null for format
            // and geometry because only the path is needed.
            if (primary && HardDiskConfig.this.emulator.config.hasSecondaryDisk())
              HardDiskConfig.this.emulator.config.readSecondaryDisk(diskPath, null, null);
            else if (!primary && HardDiskConfig.this.emulator.config.hasPrimaryDisk())
              HardDiskConfig.this.emulator.config.readPrimaryDisk(diskPath, null, null);
            if (diskPath.length() > 0) {
              // Both paths are compared as File objects after the other one is resolved, so
              // picking the image already set for the other slot is rejected.
              if (new File(path).equals(new File(
                  HardDiskConfig.this.emulator.resolvePath(diskPath.toString())))) {
                HardDiskConfig.this.emulator.messenger.showError("Disk already mounted:\n" + path);
                return false;
              }
            }
            // Set configuration
            String strType = null;
            // Each format radio maps to its config name: flat, growing, vmware4, vbox or vpc;
            // typeToViewId is the reverse mapping.
            switch (hdType) {
              case R.id.hdFlat:
                strType = "flat";
                break;
              case R.id.hdGrowing:
                strType = "growing";
                break;
              case R.id.hdVmdk:
                strType = "vmware4";
                break;
              case R.id.hdVdi:
                strType = "vbox";
                break;
              case R.id.hdVpc:
                strType = "vpc";
                break;
            }
            // The geometry map saved with the disk holds whatever was loaded or edited, minus
            // anything cleared by clicking a non-flat format.
            if (primary) {
              HardDiskConfig.this.emulator.config.setPrimaryDisk(
                  HardDiskConfig.this.emulator.toRelativePath(path), strType,
                  HardDiskConfig.this.geometry, enabled);
            } else {
              HardDiskConfig.this.emulator.config.setSecondaryDisk(
                  HardDiskConfig.this.emulator.toRelativePath(path), strType,
                  HardDiskConfig.this.geometry, enabled);
            }
            // The options menu asks for a restart when it closes.
            HardDiskConfig.this.emulator.configChanged = true;
            HardDiskConfig.this.emulator.resetMenuState();
            HardDiskConfig.this.emulator.hardDiskMenu = true;
            HardDiskConfig.this.emulator.optionsMenu.dismissDialog(true);
            return true;
          }
          case R.id.hdDialogSearch: {
            // Show the file picker dialog
            FilePickerDialog picker = new FilePickerDialog(HardDiskConfig.this.emulator,
                new File(HardDiskConfig.this.emulator.resolvePath(HardDiskConfig.this.imagePath)),
                null);
            picker.fileIcon = HardDiskConfig.this.emulator.getResources().getDrawable(R.drawable.disk);
            picker.setExtensions(new String[] { ".hd", ".img", ".grw", ".vmdk", ".vdi", ".vhd" });
            // Picking a file stores its absolute path, so the next search starts there. It also
            // sets the format from the extension: .vmdk gives vmware4, .vdi vbox, .img flat and
            // .vhd vpc, while .hd and .grw leave the format radio as it was.
            picker.callback = new FilePickerDialog.FileSelectionCallback() {
              @Override
              public void onFileSelected(File file) {
                HardDiskConfig.this.imagePath = file.getAbsolutePath();
                // Initialize path
                ((EditText) dialog.findViewById(R.id.hdPath))
                    .setText(HardDiskConfig.this.emulator.toRelativePath(HardDiskConfig.this.imagePath));
                // Set the disk format
                String name = file.getName().toLowerCase();
                if (name.endsWith(".vmdk"))
                  ((RadioGroup) dialog.findViewById(R.id.hdType)).check(typeToViewId("vmware4"));
                else if (name.endsWith(".vdi"))
                  ((RadioGroup) dialog.findViewById(R.id.hdType)).check(typeToViewId("vbox"));
                else if (name.endsWith(".img"))
                  ((RadioGroup) dialog.findViewById(R.id.hdType)).check(typeToViewId("flat"));
                else if (name.endsWith(".vhd"))
                  ((RadioGroup) dialog.findViewById(R.id.hdType)).check(typeToViewId("vpc"));
              }
            };
            picker.showDialog();
            return false;
          }
          case R.id.hdDialogClearPath:
            ((EditText) dialog.findViewById(R.id.hdPath)).setText("");
            return false;
          // Choosing flat only enables the geometry button; any geometry already held is kept.
          case R.id.hdFlat:
            dialog.findViewById(R.id.hdGeometry).setEnabled(true);
            return false;
          case R.id.hdGrowing:
          // Any other format drops the geometry entirely, so values entered while flat was chosen
          // are not saved.
          case R.id.hdVmdk:
          case R.id.hdVdi:
          case R.id.hdVpc:
            HardDiskConfig.this.geometry.clear();
            dialog.findViewById(R.id.hdGeometry).setEnabled(false);
            return false;
          case R.id.hdGeometry: {
            // A LinkedHashMap keeps the list in cylinders, heads, spt order; keys with no current
            // value enter the map as null.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("cylinders", HardDiskConfig.this.geometry.get("cylinders"));
            map.put("heads", HardDiskConfig.this.geometry.get("heads"));
            map.put("spt", HardDiskConfig.this.geometry.get("spt"));
            KeyValueDialog geometryDialog = new KeyValueDialog(HardDiskConfig.this.emulator) {
              @Override
              public void onConfirm() {
                // On confirm, geometry is rebuilt from the edited map, keeping only non-null,
                // non-empty entries, so emptying a field removes that key.
                HardDiskConfig.this.geometry.clear();
                String s;
                s = map.get("cylinders");
                if (s != null && s.length() > 0)
                  HardDiskConfig.this.geometry.put("cylinders", s);
                s = map.get("heads");
                if (s != null && s.length() > 0)
                  HardDiskConfig.this.geometry.put("heads", s);
                s = map.get("spt");
                if (s != null && s.length() > 0)
                  HardDiskConfig.this.geometry.put("spt", s);
              }
              @Override
              public void onItemSelected(String key, String value) {
                // Each row opens an input dialog preset with its current value, and the entered
                // value is passed to putEntry under the same key.
                InputDialogBuilder inputDialog = new InputDialogBuilder(
                    HardDiskConfig.this.emulator, value) {
                  @Override
                  public void onValueEntered(String value) {
                    putEntry(key, value);
                  }
                };
                inputDialog.setInputType(false, false);
                inputDialog.setTitle("Hard Disk Geometry");
                inputDialog.setMessage(key);
                inputDialog.setIcon(R.drawable.disk);
                inputDialog.show();
              }
            };
            geometryDialog.buildList(map);
            geometryDialog.setTitle("Hard Disk Geometry");
            geometryDialog.setIcon(R.drawable.disk);
            geometryDialog.show();
            return false;
          }
        }
        return false;
      }
    });

  }

  /**
   * Maps a config format name to its radio id and returns -1 for any name not listed; a null type
   * would throw on equals, which is why initContent checks diskType for null first.
   */
  public int typeToViewId(String type) {
    if (type.equals("flat"))
      return R.id.hdFlat;
    if (type.equals("growing"))
      return R.id.hdGrowing;
    if (type.equals("vmware4"))
      return R.id.hdVmdk;
    if (type.equals("vbox"))
      return R.id.hdVdi;
    if (type.equals("vpc"))
      return R.id.hdVpc;
    return -1;
  }

}
