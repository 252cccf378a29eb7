package app.dialog;

/**
 * Shows the menu again when executed.
 */
public class ReloadTask implements Runnable {
    public final OptionsMenu menu;

    /**
     * Must run on the UI thread, since showing the menu shows its dialog.
     */
    public ReloadTask(OptionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        menu.show();
    }
}
