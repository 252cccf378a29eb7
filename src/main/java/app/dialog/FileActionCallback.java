/*
 * Reacts to a file chosen in a FilePickerDialog in one of two ways fixed at construction: mode 0
 * opens a rename dialog prefilled with the file's current name, while any other mode loads the
 * whole file as text and opens it in a FileTargetDialog. Read failures are reported through the
 * activity's messenger and then no dialog opens.
 */
package app.dialog;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

public final class FileActionCallback implements FilePickerDialog.FileSelectionCallback {
    public final MainActivity activity;
    public final int mode;
    @Override
    public final void onFileSelected(File file) {
        switch (mode) {
            case 0: {
                new RenameFileDialog(activity, activity, file.getName(), file).show();
                return;
            }
            default: {
                //read the whole file and open it for editing
                String text;
                try {
                    StringBuffer buffer = new StringBuffer();
                    char[] chars = new char[16384];
                    InputStreamReader reader = null;
                    try {
                        // FileReader decodes with the platform default charset; text is appended
                        // in chunks of up to 16384 chars until read returns -1.
                        reader = new FileReader(file);
                        int read;
                        while ((read = reader.read(chars)) != -1) {
                            buffer.append(chars, 0, read);
                        }
                        text = buffer.toString();
                    } finally {
                        // The reader is closed even when a read fails, and an exception from close
                        // itself also lands in the catch below.
                        if (reader != null) {
                            reader.close();
                        }
                    }
                } catch (Exception e) {
                    activity.messenger.showError(e.getMessage());
                    return;
                }
                new FileTargetDialog(activity, activity, text, file).show();
                return;
            }
        }
    }
    //0 - rename
    //any other - edit
    public FileActionCallback(MainActivity parent, int mode) {
         this.mode = mode;
        activity = parent;
    }
}
