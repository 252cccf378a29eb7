package keyboard;

/**
 * Maps a meta keys mode (starting at 1) to a zero-based index.
 */
public class MetaModeIndex {

  public static int decrement(final int x) {

    // Mode 0 is not a valid meta mode and throws.
    if (x == 0) {
      throw new NullPointerException();
    }

    return x - 1;
  }
}
