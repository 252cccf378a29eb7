/*
 * Text input dialog that stores the entered device value under its key in the parent serial port
 * dialog.
 */
package lb.myapp.lbochs;

import android.content.Context;

import app.dialog.InputDialogBuilder;

public class SerialDeviceDialog extends InputDialogBuilder {
	
	public final SerialPortDialog parent;
	public final String key;

	public SerialDeviceDialog(SerialPortDialog serialPortDialog,
			Context ctx,
			String value,
			String key)
	{
		super(ctx, value);
		parent = serialPortDialog;
		this.key = key;
	}

	@Override
	public void onValueEntered(String txt) {
			// The entered text replaces the parent's entry for this key.
			parent.putEntry(key, txt);
	}
}
