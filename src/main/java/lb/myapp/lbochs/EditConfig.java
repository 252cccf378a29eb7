/*
 * Activity that shows a configuration file as editable text, or a help file as read-only text,
 * depending on the "viewType" extra. The path comes from an intent extra and is read whole by
 * readFile. For the config view, saving is handed to SaveConfigListener. The activity sets the
 * emulator's configEditorOpen flag on create and clears it on destroy.
 */
package lb.myapp.lbochs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.device.SaveConfigListener;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.libsdl.app.SDLActivity;

public class EditConfig extends Activity
{
	public static final int DEFAULT_VALUE = 0;

	/**
	 * This takes the running SDL activity and casts it, so the editor expects that activity to be
	 * an Lbochs and to be alive.
	 */
	public Lbochs emulator = (Lbochs)SDLActivity.mSingleton;
	public String filePath;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		emulator.configEditorOpen = true;

        // Get the Intent that started this activity
        Intent intent = getIntent();
		String viewType = intent.getStringExtra("viewType");

		// Only "config" and "help" build a layout; any other value leaves the activity without
		// content.
		if ( viewType.equals("config") )
			{
			setContentView(R.layout.edit_config);
			setTitle( this.getTitle() + " - Current Config." );
        	filePath = intent.getStringExtra("cfgFilePath");

			TextView tv = (TextView) findViewById(R.id.editCfgFileName);
			tv.setText( filePath );
			Button bt = (Button) findViewById( R.id.editCfgSave );
			bt.setOnClickListener( new SaveConfigListener(this) );

			try
				{
				File main = new File(filePath);
				// A missing config file is created empty, so the editor opens blank instead of
				// failing; the help branch does no such thing and reports the read error instead.
				if ( !main.exists() )
					main.createNewFile();

				String str = this.readFile( );
				if ( str != null )
					{
					EditText ed = (EditText) findViewById(R.id.editCfgContent);
					ed.setText( str );
					// DEFAULT_VALUE is 0, so the view scrolls to the first character of the text.
					ed.bringPointIntoView(DEFAULT_VALUE);
					}
				}
			catch ( IOException e )
				{
				showError( e.getMessage() );
				}
			}
		else if ( viewType.equals("help") )
			{
			setContentView( R.layout.help_config );
			setTitle( this.getTitle() + " - Config. Help" );
        	filePath = intent.getStringExtra("helpCfgFilePath");

			try
				{
				String str = this.readFile( );
				if ( str != null )
					{
					TextView ed = (TextView) findViewById(R.id.helpCfgContent);
					ed.setText( str );
					ed.bringPointIntoView(DEFAULT_VALUE);
					}
				}
			catch ( IOException e )
				{
				showError( e.getMessage() );
				}
			}
	}

	public final void showError( String message )
	{
		// The dialog's OK button finishes the activity, so any read error shown here also closes
		// the editor.
		AlertDialog.Builder alertbox = new AlertDialog.Builder( this );
		alertbox.setTitle(R.string.app_name).setIcon( R.drawable.iconsmall )
			.setMessage( message )
			.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog, int which)
					{
					finish();
					}
				});
		alertbox.show();
	}

	/**
	 * Reads the file at filePath in 1024-char chunks until read returns -1. For example, 2500
	 * chars are read as 1024, 1024 and 452. It returns an empty string for an empty file and never
	 * null. Open and read errors propagate, while a failing close is ignored.
	 */
	public String readFile( ) throws IOException
	{
		String ret;
		final File f = new File(filePath);
		final int NUMCHRS = 1024;
		FileReader fr = null;
		try {
			fr = new FileReader(f);
			final char[] chars = new char[NUMCHRS];
			int numread = 0;
			StringBuffer sb = new StringBuffer();
			do {
				numread = fr.read(chars, 0, NUMCHRS);
				if ( numread != -1 )
					sb.append( chars, 0, numread );
			} while ( numread != -1 );
			ret = sb.toString();
		} finally {
			if ( fr != null )
				try { fr.close(); } catch (Exception ignore) {}
		}
		return ret;
	}

	public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	public void onDestroy() {
		emulator.configEditorOpen = false;
		super.onDestroy();
	}
}
