/*
 * Text input dialog that stores the entered value under its key in the parent parallel port
 * dialog.
 */
package lb.myapp.lbochs;

import android.content.Context;

import app.dialog.InputDialogBuilder;

public class ParallelFileDialog extends InputDialogBuilder {
	
	public final ParallelPortDialog parent;
	public final String key;

	public ParallelFileDialog(ParallelPortDialog parallelPortDialog,
			Context ctx,
			String value,
			String key)
	{
		super(ctx, value);
		parent = parallelPortDialog;
		this.key = key;
	}

	@Override
	public void onValueEntered(String txt) {
			// The entry is written back to the parent's key/value list when the user enters text.
			parent.putEntry(key, txt);
	}
}
