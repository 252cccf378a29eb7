/*
 * Single-choice dialog that stores the chosen value under its key in the parent serial port
 * dialog.
 */
package lb.myapp.lbochs;

import android.content.Context;

import app.dialog.SingleChoiceDialog;

public class SerialModeDialog extends SingleChoiceDialog {
	
	public final SerialPortDialog parent;
	public final String key;

	public SerialModeDialog(SerialPortDialog serialPortDialog, Context ctx, String key) {
		super(ctx);
		parent = serialPortDialog;
		this.key = key;
	}

	@Override
	public void onSelected(String value) {
		// The selected value is written back as the parent's entry for this key.
		parent.putEntry(key, value);
	}
}
