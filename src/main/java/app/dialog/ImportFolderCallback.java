/*
 * When a folder is picked, runs an ImportTask for the stored Uri and that folder asynchronously on
 * a new ProgressTask tied to the activity's progress host, passing the task itself along.
 */
package app.dialog;

import android.net.Uri;

import java.io.File;

public final class ImportFolderCallback implements FilePickerDialog.FileSelectionCallback {
    public final MainActivity activity;
    public final Uri uri;
    @Override
    public final void onFileSelected(File file) {
        MainActivity.ProgressTask task = activity.new ProgressTask(activity.getProgressHost());
        task.runAsync(new ImportTask(activity, uri,file, task), null);
    }
    public ImportFolderCallback(MainActivity parent, Uri dataUri) {
        activity = parent;
        uri = dataUri;
    }
}
