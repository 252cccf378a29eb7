package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

//finish the activity when the dialog button is clicked
public class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public FinishOnClickListener(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Closes the whole activity regardless of which button index was clicked.
        activity.finish();
    }
}
