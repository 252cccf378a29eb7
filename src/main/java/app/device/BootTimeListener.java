package app.device;

import android.content.Context;

import app.dialog.DateTimePickerListener;

import java.text.SimpleDateFormat;

import lb.myapp.lbochs.Lbochs;

/**
 * Date-time picker listener whose picked time becomes the boot time: it holds the emulator and
 * the format the time is written in.
 */
public class BootTimeListener extends DateTimePickerListener {

  public final Lbochs emulator;

  public final SimpleDateFormat dateFormat;

  public BootTimeListener(Lbochs emulator, Context context, SimpleDateFormat dateFormat) {
    super(context);
    this.emulator = emulator;
    this.dateFormat = dateFormat;
  }

}
