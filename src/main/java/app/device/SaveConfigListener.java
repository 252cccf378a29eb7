/*
 * Saves the text of the config editor's content field to the editor's file path when clicked. A
 * successful write shows a toast and sets the emulator's configChanged flag. An IOException is
 * shown through the editor's error display instead.
 */
package app.device;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import lb.myapp.lbochs.EditConfig;
import lb.myapp.lbochs.R;

	public class SaveConfigListener implements View.OnClickListener {
		/**
		 * Supplies the content view, the target path, the error display and the emulator whose
		 * flag is set.
		 */
		public final EditConfig editor;

		@Override
		public void onClick(View view) {
	        FileWriter writer = null;
	        try {
	            String configString = ((EditText)editor.findViewById(R.id.editCfgContent)).getText().toString();
	            // FileWriter replaces the file's existing contents rather than appending.
	            writer = new FileWriter(new File(editor.filePath));
	            writer.write(configString);
	            writer.close();
	            Toast.makeText(editor.getApplicationContext(), "File Saved", Toast.LENGTH_SHORT).show();
	            // Set only after the write and close succeed, so a failed save leaves the flag
	            // unchanged.
	            editor.emulator.configChanged = true;
	        } catch (IOException ex) {
	            editor.showError(ex.getMessage());
	        }
	        finally {
	        	// Closes the writer when the write failed; that failure has already been reported.
	        	if(writer != null) 
	        		try {
	        			writer.close();
	        		} catch(Exception e) {
	        		}
	        }
		}

		public SaveConfigListener(EditConfig editor) {
			this.editor = editor;
		}
	}
