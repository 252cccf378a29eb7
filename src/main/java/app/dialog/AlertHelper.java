/*
 * Shows the app's standard dialogs and toasts against one activity: error dialogs, fatal error
 * dialogs that end the activity, info messages with an Ok callback, and short or long toasts. The
 * constructor captures the activity and loads the system icons once, and each show method builds a
 * fresh AlertDialog from them.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public final class AlertHelper {
    /**
     * Set by every constructor call, so it refers to the most recently created helper; null until
     * one exists.
     */
    public static AlertHelper instance = null;
    public Activity activity;
    public Drawable infoIcon;
    public Drawable errorIcon;
    public Drawable fatalIcon;

    public AlertHelper(Activity activity) {
        instance = this;
        this.activity = activity;
        infoIcon = activity.getApplicationContext().getDrawable(android.R.drawable.ic_dialog_info);
        // Error and fatal dialogs both use the system alert drawable; only their title and
        // behavior differ.
        errorIcon = activity.getApplicationContext().getDrawable(android.R.drawable.ic_dialog_alert);
        fatalIcon = activity.getApplicationContext().getDrawable(android.R.drawable.ic_dialog_alert);
    }

    /**
     * Cancelable and without buttons, so the user dismisses it with Back or a touch outside.
     */
    public void showError(final String msg) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle("ERROR")
            .setIcon(errorIcon)
            .setMessage(msg)
            .show();
    }

    /**
     * Not cancelable, so Ok is the only way out, and Ok finishes the activity.
     */
    public void showFatalError(final String msg) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle("FATAL ERROR")
            .setIcon(fatalIcon)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            })
            .show();
    }

    public void showMessage(final String msg, DialogInterface.OnClickListener listener) {
        // A no-op listener stands in for null so the Ok button is still shown and simply dismisses
        // the dialog.
        if (listener == null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            };
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle("MESSAGE")
            .setIcon(infoIcon)
            .setMessage(msg)
            .setPositiveButton("Ok", listener)
            .show();
    }

    /**
     * lengthLong selects LENGTH_LONG, otherwise LENGTH_SHORT is used.
     */
    public void showToast(final String s, boolean lengthLong) {
        Toast.makeText(
            activity,
            s,
            lengthLong
                ? Toast.LENGTH_LONG
                : Toast.LENGTH_SHORT)
            .show();
    }
}
