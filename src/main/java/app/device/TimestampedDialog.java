package app.device;

import android.content.Context;

import app.dialog.DateTimePickerListener;

import java.text.SimpleDateFormat;

import lb.myapp.lbochs.Lbochs;

/**
 * Date-time picker listener holding the emulator and a formatter for subclasses to use.
 */
public class TimestampedDialog extends DateTimePickerListener {

  public final Lbochs emulator;

  public final SimpleDateFormat dateFormat;

  public TimestampedDialog(Lbochs emulator, Context context, SimpleDateFormat dateFormat) {
    super(context);
    this.emulator = emulator;
    this.dateFormat = dateFormat;
  }

}
