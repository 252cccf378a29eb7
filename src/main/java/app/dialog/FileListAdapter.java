/*
 * Renders each picker entry as a one-line row. Directories get a trailing slash, italic text and
 * the shared directory icon; files get normal text and the picker's file icon.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class FileListAdapter extends ArrayAdapter<FilePickerDialog.FileEntry>
{
	public final FilePickerDialog picker;

	public FileListAdapter(FilePickerDialog picker, Context context, int resource, FilePickerDialog.FileEntry[] objects)
	{
		super(context, resource, objects);
		this.picker = picker;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		TextView tv = (TextView)view.findViewById(android.R.id.text1);
		// The entry is read from picker.entries rather than from the adapter item, so the array
		// given to the constructor must be that same array, as showDialog passes it.
		FilePickerDialog.FileEntry e = picker.entries[position];
		tv.setText(e.name);

		// Rows are recycled, so each branch resets the typeface and the icon. A null icon clears
		// any icon left over from a reused row.
		if(e.isDirectory)
		{
			tv.setText(tv.getText() + "/");
			tv.setTypeface(null, Typeface.ITALIC);

			Drawable dirIcon = FilePickerDialog.dirIcon;
			if(dirIcon == null)
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			else
				tv.setCompoundDrawablesWithIntrinsicBounds(dirIcon, null, null, null);
		}
		else
		{
			tv.setTypeface(null, Typeface.NORMAL);
			if(picker.fileIcon == null)
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			else
				tv.setCompoundDrawablesWithIntrinsicBounds(picker.fileIcon, null, null, null);
		}

		// Converts 10 dp to whole pixels, rounded to nearest: a density of 2.75 gives 27.5 + 0.5 =
		// 28.
		int dp10 = (int)(picker.activity.getResources().getDisplayMetrics().density * 10 + 0.5f);
		tv.setCompoundDrawablePadding(dp10);

		return view;
	}
}
