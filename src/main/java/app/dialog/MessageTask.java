/*
 * Runnable that shows a non-cancelable message dialog titled with the activity's title and, when
 * its Ok button is pressed, calls notify on the lock object, waking one thread waiting on that
 * monitor. Back presses are passed to the activity instead, so Ok is the only thing that triggers
 * the notify.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class MessageTask implements Runnable {

    public final AlertHelper     messenger;
    public final String          message;
    /**
     * Used as the monitor; a waiting thread must wait on this same object instance to be woken.
     */
    public final String          lock;
    public final int             iconRes;

    @Override
    public void run() {
        AlertDialog.Builder alert = new AlertDialog.Builder(messenger.activity);
        alert.setTitle(messenger.activity.getTitle())
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    // notify must be called while holding the monitor, otherwise it throws
                    // IllegalMonitorStateException.
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            });
        // Zero means no icon resource.
        if (iconRes != 0) {
            alert.setIcon(iconRes);
        }
        AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        // Back is routed to the activity, once per press, instead of closing the dialog, so a
        // waiting thread is only released through Ok.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        messenger.activity.onBackPressed();
                    // Both the down and up events are consumed so the dialog never handles Back
                    // itself.
                    return true;
                } else
                    return false; // pass on to be processed as normal
            }
        });
        dialog.show();
    }

    public MessageTask(AlertHelper messenger, String message, String lock, int iconRes) {
        this.messenger = messenger;
        this.message = message;
        this.lock = lock;
        this.iconRes = iconRes;
    }
}
