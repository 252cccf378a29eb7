/*
 * Dialog button listener that closes its dialog whichever button was pressed.
 */
package app.dialog;

import android.content.DialogInterface;

public class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
