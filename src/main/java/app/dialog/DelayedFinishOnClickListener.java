/*
 * Dialog button listener that, whichever button is pressed, schedules finish of the given activity
 * instead of finishing it at once.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

//finish the activity 15 seconds after the dialog button is clicked
public class DelayedFinishOnClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public DelayedFinishOnClickListener(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Handler() binds to the looper of the calling thread, normally the UI thread for dialog
        // clicks; 15000 is in milliseconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.finish();
            }
        }, 15000);
    }
}
