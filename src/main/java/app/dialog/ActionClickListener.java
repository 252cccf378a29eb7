package app.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Handles either a delete confirmation for a file or the confirmation of an input dialog
 */
public final class ActionClickListener implements DialogInterface.OnClickListener
{
    /**
     * 0 means delete the target file; any other value means confirm an input dialog.
     */
    public final int kind;
    public final Object target;

    /**
     * Creates an action listener per the specified dialog
     * @param dialog input dialog builder
     */
    public ActionClickListener(InputDialogBuilder dialog)
    {
        this.kind = 1;
        this.target = dialog;
    }

    /**
     * Creates delete listener on specified file
     * @param target to delete on positive input
     */
    public ActionClickListener(File target)
    {
        this.kind = 0;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (kind)
        {
            case 0:
                if (which == DialogInterface.BUTTON_POSITIVE)
                    FileUtils.deleteRecursive((File) target); break;
            default:
            {
                InputDialogBuilder builder = (InputDialogBuilder) target;
                String value = builder.editText.getText().toString();
                // A null value is treated as an empty string before validation.
                if (value == null) value = "";

                // A null result from validate means the value is accepted.
                String errorMsg = builder.validate(value);
                if (errorMsg == null)
                {
                    builder.onValueEntered(value);
                }
                else {
                    Toast toast = Toast.makeText(builder.getContext(), errorMsg, Toast.LENGTH_LONG);
                    // From target SDK 30 on, a text toast has no view to colour.
                    if (toast.getView() != null) {
                        toast.getView().setBackgroundColor(Color.RED);
                        TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
                        text.setTextColor(Color.WHITE);
                    }
                    toast.show();

                    // After a rejected value the builder is flagged so it can be shown again for
                    // another try.
                    builder.reopenPending = true;
                }
            }
        }
    }
}
