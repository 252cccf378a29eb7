package app.device;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import app.dialog.ChoiceDialog;

import lb.myapp.lbochs.JavaInterfaceLbochs;
import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

/**
 * Configures a floppy disk image file for the emulator. Handles selection of floppy image paths,
 * floppy types, the floppy status (ejected, inserted), the readonly option and UI integration.
 */
public class FloppyConfig {

  /**
   * Owning activity; supplies resources, path conversion and message display for the dialog.
   */
  public Lbochs emulator;

  /**
   * Absolute or stored image path; the picker callback overwrites it with an absolute path.
   */
  public String imagePath;

  public FloppyConfig(Lbochs emulator) {
    this.emulator = emulator;
    imagePath = JavaInterfaceLbochs.getParamString("floppy.0.path");

    // Get floppy device parameters
    int floppyType = JavaInterfaceLbochs.getParamEnum("floppy.0.type");
    boolean readonly = JavaInterfaceLbochs.getParamBool("floppy.0.readonly");
    int status = JavaInterfaceLbochs.getParamEnum("floppy.0.status");

    // Create floppy configuration dialog
    ChoiceDialog dialog = new ChoiceDialog(emulator, R.layout.floppy, "Floppy",
        emulator.getResources().getDrawable(R.drawable.floppy),
        new int[] { R.id.dialogOk, R.id.floppyDialogSearch, R.id.floppyDialogClearPath }) {
      @Override
      public void initContent() {
        // Initialize image path
        ((EditText) findViewById(R.id.floppyPath))
            .setText(FloppyConfig.this.emulator.toRelativePath(imagePath));

        // Select the current floppy type; none, and the types without a radio, check nothing
        if (enumToViewId(floppyType) != -1)
          ((RadioButton) findViewById(enumToViewId(floppyType))).setChecked(true);

        // Select the "readonly" option
        ((CheckBox) findViewById(R.id.floppyReadonly)).setChecked(readonly);

        // Select the status
        ((RadioButton) findViewById(enumToViewId(status))).setChecked(true);
      }
    };

    // Register event listener
    dialog.showChoices(new FloppyDialogListener(this, dialog));
  }

  /**
   * Maps both status values (0, 1) and media type values (12, 13, 14) to radio ids; any other
   * value gives -1.
   */
  public int enumToViewId(int floppyType) {
    switch (floppyType) {
      case 0: // ejected
        return R.id.floppyEjected;
      case 1: // inserted
        return R.id.floppyInserted;
      case 14: // 720K
        return R.id.floppy720;
      case 12: // 1.44M
        return R.id.floppy144;
      case 13: // 2.88M
        return R.id.floppy288;
      default:
        return -1;
    }
  }
  
  /**
   * Inverse of enumToViewId; an unknown id, including -1 from an empty radio group, gives -1.
   */
  public int viewIdToEnum(int viewId) {
    switch (viewId) {
      case R.id.floppyEjected:
        return 0;
      case R.id.floppyInserted:
        return 1;
      case R.id.floppy720:
        return 14;
      case R.id.floppy144:
        return 12;
      case R.id.floppy288:
        return 13;
      default:
        return -1;
    }
  }

}
