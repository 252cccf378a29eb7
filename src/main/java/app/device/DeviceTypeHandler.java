/*
 * Turns a device type picked from a single-choice list into an options entry. Plain types are
 * written straight under optionKey, while the disk, shared-disk and CD-ROM types hand off to their
 * own setup objects and write nothing here. After a direct write, the clearKey entry in
 * clearedOptions is set to null and the parent dialog is refreshed.
 */
package app.device;

import android.content.Context;

import app.dialog.KeyValueDialog;
import app.dialog.SingleChoiceDialog;

import java.util.Map;

import lb.myapp.lbochs.Lbochs;

import org.libsdl.app.SDLActivity;

/**
 * Handles the selection of a device type in the emulator configuration. Processes the selected type
 * and triggers corresponding device configuration dialogs.
 */
public class DeviceTypeHandler extends SingleChoiceDialog {

  public final Map clearedOptions;

  public final String clearKey;

  public final String devicePath;

  public final Map options;

  public final KeyValueDialog parentDialog;

  public final String optionKey;

  public DeviceTypeHandler(Lbochs emulator, Context context, Map options, Map clearedOptions,
      String devicePath, KeyValueDialog parentDialog, String optionKey, String clearKey) {
    super(context);
    this.options = options;
    this.clearedOptions = clearedOptions;
    this.devicePath = devicePath;
    this.parentDialog = parentDialog;
    this.optionKey = optionKey;
    this.clearKey = clearKey;
  }

  @Override
  public void onSelected(String value) {
    // The picked text is stored as it is unless a case below changes it; "none" stores null, and
    // mouse, tablet and keypad keep their own names.
    String path = value;
    if (value.equals("none"))
      path = null;
    else if (value.equals("mouse"))
      ;
    else if (value.equals("tablet"))
      ;
    else if (value.equals("keypad"))
      ;
    else if (value.equals("disk")) {
      // These three cases pass the parent dialog on and return early, so neither map is written
      // and no refresh happens here.
      new HdConfig((Lbochs) SDLActivity.mSingleton, options, clearedOptions, devicePath,
          parentDialog);
      return;
    } else if (value.equals("disk vvfat")) {
      new SharedDiskSetup((Lbochs) SDLActivity.mSingleton, options, clearedOptions, devicePath,
          parentDialog);
      return;
    } else if (value.equals("cdrom")) {
      new CdromConfig((Lbochs) SDLActivity.mSingleton, options, devicePath, parentDialog);
      return;
    } else if (value.equals("printer"))
      path = path + ":lbochs_printdata.bin";
    // For "printer" the stored value becomes "printer:lbochs_printdata.bin".
    options.put(optionKey, path);
    clearedOptions.put(clearKey, null);
    parentDialog.refresh();
  }

}
