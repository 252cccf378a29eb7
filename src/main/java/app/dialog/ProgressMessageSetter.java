package app.dialog;

/**
 * Sets a message, from a string object, for the progress dialog contained in target holder
 */
public final class ProgressMessageSetter implements Runnable
{
    /**
     * Contains the progress dialog
     */
    public final MainActivity.ProgressTask holder;

    /**
     * Message to be set when this setter is run
     */
    public final String message;

    /**
     * Creates a progress message setter
     *
     * @param holder of progress dialog with a message to replace
     * @param message replacement for existing dialog message
     */
    public ProgressMessageSetter(MainActivity.ProgressTask holder, String message)
    {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void run()
    {
        // Meant to be posted to the UI thread so the dialog is changed from the thread that owns
        // it.
        holder.progressDialog.setMessage(message);
    }
}
