/*
 * Key/value dialog for one serial port's options. "mode" opens a choice of null, mouse or file
 * with the current value preselected, "dev" opens a text input, and other keys do nothing.
 */
package lb.myapp.lbochs;

import android.app.AlertDialog;
import android.content.Context;

import app.dialog.KeyValueDialog;

public class SerialPortDialog extends KeyValueDialog {
	public SerialPortDialog(SerialPortsDialog serialPortsDialog, Context ctx) {
		super(ctx);
	}

	@Override
	public void onItemSelected( String key, String value )
	{
		AlertDialog.Builder dialog = null;
		if ( key.equals("mode") )
		{
			SerialModeDialog modeDialog = new SerialModeDialog(this, getContext(), key);
			// Passing the current value preselects it in the list.
			modeDialog.setSingleChoice( new CharSequence[] { "null", "mouse", "file" }, value );
			dialog = modeDialog;
		}
		else if ( key.equals("dev") )
			dialog = new SerialDeviceDialog(this, getContext(), value, key);
			
		if ( dialog != null )
		{
			dialog.setTitle( key );
			dialog.show();
		}
	}

	@Override
	public void onConfirm() {
	}
}
