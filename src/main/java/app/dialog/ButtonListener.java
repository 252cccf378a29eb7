/*
 * Handles the buttons of a text input dialog: kind 0 writes the edited text to the owning dialog's
 * file, replacing its contents, and reports any failure through the owner's messenger as an error
 * dialog; other kinds do nothing.
 */
package app.dialog;

import android.content.DialogInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;

public final class ButtonListener implements DialogInterface.OnClickListener {
    /**
     * Selects the action in onClick; only 0 does anything.
     */
    public final int kind;
    public final TextInputDialog owner;

    public ButtonListener(TextInputDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
        case 0: {
            // kind 0 assumes the owner is a FileTargetDialog; any other owner makes this cast
            // throw.
            FileTargetDialog viewer = (FileTargetDialog) owner;
            try {
                File file = viewer.file;
                String text = viewer.input.getText().toString();
                OutputStreamWriter writer = null;
                try {
                    // FileWriter truncates the file, so afterwards it holds exactly the edited
                    // text.
                    writer = new FileWriter(file);
                    int i = 0;
                    final int length = text.length();
                    final int maxLen = 8 * 2048;
                    // write in chunks of at most maxLen characters
                    do {
                        // Example: 40000 characters are written as 16384, 16384 and 7232; empty
                        // text writes zero characters once and stops because i already equals
                        // length.
                        int len = Math.min(maxLen, length - i);
                        writer.write(text, i, len);
                        i += len;
                    } while (i != length);
                    writer.flush();
                } finally {
                    // Closing in finally releases the file even when a write throws; the exception
                    // then reaches the catch below.
                    if (writer != null) { writer.close(); }
                }
            } catch (Exception e) {
                viewer.owner.messenger.showError(e.getMessage());
            }
            break;
        }
        case 1:
        default:
        }
    }
}
