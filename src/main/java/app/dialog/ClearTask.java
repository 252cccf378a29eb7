package app.dialog;

/**
 * Runs the menu's show2 when executed.
 */
public class ClearTask implements Runnable {
    public final OptionsMenu task;

    public ClearTask(OptionsMenu task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.show2();
    }
}
