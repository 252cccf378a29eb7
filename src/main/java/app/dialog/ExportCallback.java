package app.dialog;

import android.content.Intent;

import java.io.File;

public final class ExportCallback implements FilePickerDialog.FileSelectionCallback {
    public final MainActivity activity;
    public final boolean compressed;
    public final int mode;
    @Override
    public final void onFileSelected(final File file) {
        switch (mode) {
            case 0: {
                //ask for export file name and location
                // Kept on the activity so the result handler for request 121203 knows which file
                // to export.
                activity.pendingFile = file;
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/*");
                // The suggested name gets ".zip" only when compressing, so "notes" becomes
                // "notes.zip".
                intent.putExtra(Intent.EXTRA_TITLE, file.getName() + (compressed ? ".zip" : ""));
                // The request code must match the one checked in onActivityResult.
                activity.startActivityForResult(intent, 121203);
                return;
            }
            default: {
                FilePickerDialog dialog = new FilePickerDialog(activity, null,
                        "Select destination");
                // The picker returns a directory, which MoveCallback receives as the destination.
                dialog.selectDirectoriesOnly = true;
                dialog.callback = new MoveCallback(activity, file,compressed);
                dialog.showDialog();
                return;
            }
        }
    }

    //mode:
    // 0 - export to a document chosen by the user
    // any other - pick a destination directory
    public ExportCallback(MainActivity parent, boolean compressFlag, int mode) {
        this.mode = mode;
        activity = parent;
        compressed = compressFlag;
    }
}
