/*
 * Wraps a picked destination folder into a progress-reported import: once the user selects a file,
 * an ImportTask is built from the stored Uri and display name.
 */
package app.dialog;

import android.net.Uri;

import java.io.File;

public final class ImportCallback implements FilePickerDialog.FileSelectionCallback {
   public final MainActivity host;
   public final Uri uri;
   public final String displayName;

   @Override
   public final void onFileSelected(File file) {
      // Uses the single-document ImportTask, which copies the Uri into a file named displayName
      // inside the selected folder.
      host.runWithProgress(new ImportTask(host, uri, file, displayName), null, String.format("Importing %s...", displayName));
   }

   public ImportCallback(MainActivity host, Uri uri, String displayName) {
      this.host = host;
      this.uri = uri;
      this.displayName = displayName;
   }
}
