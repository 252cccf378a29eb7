/*
 * Runnable that shows one message as a short toast through the given AlertHelper when run.
 */
package app.dialog;

public class ToastTask implements Runnable {
    public final AlertHelper owner;
    public final String message;

    public ToastTask(AlertHelper owner, String message){
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.showToast(this.message, false);
    }
}
