/*
 * Runnable that makes the wrapped controller's keyboard view visible and enabled by calling its
 * show method.
 */
package keyboard;

/**
 * Shows the PC keyboard when run.
 */
public class KeyboardShowTask implements Runnable {

  public final PcKeyboardController keyboard;

  public KeyboardShowTask(final PcKeyboardController keyboard) {

    super();

    this.keyboard = keyboard;
  }

  @Override
  public void run() {

    keyboard.show();
  }
}
