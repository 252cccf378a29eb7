package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.EditText;
import android.widget.Scroller;

public abstract class TextInputDialog extends AlertDialog.Builder {
    public  EditText input;

    /**
     * The initial text is appended to an empty field, leaving the cursor at its end.
     */
    public TextInputDialog(Context context, String text) {
        super(context);
        input = new EditText(context);
        input.setScroller(new Scroller(context));
        input.setMovementMethod(new ScrollingMovementMethod());
        input.append(text);
        input.setCursorVisible(true);
        this.setView(input);
        // OK uses kind 0, which saves to a file and so requires a FileTargetDialog subclass;
        // Cancel uses kind 1, a no-op.
        this.setPositiveButton("OK", new ButtonListener(this, 0));
        this.setNegativeButton("Cancel", new ButtonListener(this, 1));
    }
}
