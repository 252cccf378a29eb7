/*
 * Key/value dialog listing one parallel port's options; only the "file" entry opens an editor, a
 * ParallelFileDialog.
 */
package lb.myapp.lbochs;

import android.app.AlertDialog;
import android.content.Context;

import app.dialog.KeyValueDialog;

public class ParallelPortDialog extends KeyValueDialog 
{
	public ParallelPortDialog(ParallelPortsDialog parallelPortsDialog, Context ctx) {
		super(ctx);
	}

	@Override
	public void onItemSelected( String key, String value )
	{
		AlertDialog.Builder dialog = null;
		// Any key other than "file" leaves dialog null, so selecting it does nothing.
		if ( key.equals("file") )
			dialog = new ParallelFileDialog(this, getContext(), value, key);
			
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
