/*
 * Base for single-line text input dialogs: subclasses supply onValueEntered, while the builder
 * holds the validation settings that validate applies and that create turns into a numeric
 * keyboard type. The dialog from create shows itself again after a dismiss while reopenPending is
 * set. setInputType clears rangeCheck, so range limits must be enabled after calling it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Displays dialog box with a text editbox used to accept input.
 */
public abstract class InputDialogBuilder extends AlertDialog.Builder {
    public EditText editText;
    public boolean reopenPending, validateInput, decimalInput, signedInput, rangeCheck;
    public int minValue, maxValue;
    public AlertDialog dialog;

    public InputDialogBuilder(Context context, String initialValue) {
        super(context);
        editText = new EditText(context);
        if (initialValue != null) {
            editText.setText(initialValue);
            editText.setSelection(editText.length());
        }
        editText.setMaxLines(1);
        setView(editText);
        setPositiveButton("Ok", new ActionClickListener(this));
    }

    /**
     * Returns null when the text is acceptable, otherwise a message. Commas become dots for
     * decimal input, but the range check parses with Integer.parseInt: with min 1 and max 10, "12"
     * gives the range message, and "1,5" becomes "1.5" and fails as a number format error.
     */
    public String validate(String s) {
        try {
            if (validateInput) {
                if (decimalInput)
                    s = s.replace(",", ".");
                if (rangeCheck) {
                    int k = Integer.parseInt(s);
                    if (k < minValue || k > maxValue) {
                        return "Value must be >=" + minValue + " and <=" + maxValue;
                    }
                }
            }
            return null;
        }
        catch (NumberFormatException e) {
            return "Number format error";
        }
    }

    public abstract void onValueEntered(String value);

    public AlertDialog.Builder setInputType(boolean decimal, boolean signed) {
        //set numeric input type
        validateInput = true;
        decimalInput = decimal;
        signedInput = signed;
        rangeCheck = false;
        return this;
    }

    @Override
    public AlertDialog create() {
        if (validateInput) {
            int i = InputType.TYPE_CLASS_NUMBER;
            if (decimalInput)
                i |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            if (signedInput)
                i |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            editText.setInputType(i);
        }
        dialog = super.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cleared before show, so each request reopens the dialog only once.
                if (reopenPending) {
                    reopenPending = false;
                    dialog.show();
                }
            }
        });
        return dialog;
    }
}
