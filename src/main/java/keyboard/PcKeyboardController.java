package keyboard;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import app.dialog.MainActivity;

import lb.myapp.lbochs.R;
import lb.myapp.pckeyboard.PcKeyboardView;

/**
 * Coordinator between the host activity and a {@link Keyboard} inside a
 * {@link PcKeyboardView}. Handles:
 *
 * <ul>
 * <li> whether <i>Ctrl</i>, <i>Alt</i> and <i>Shift</i> keys are released after each
 *      regular key press,
 * <li> event dispatching to the host activity,
 * <li> switching between two alternative keyboards layouts.
 * </ul>
 */
public class PcKeyboardController {

  public boolean keyRepeat;
  public final MainActivity host;
  public final Handler handler = new Handler();
  public PcKeyboardView view;

  public boolean capsLock;
  public boolean numLock;
  public boolean scrollLock;
  public boolean shiftLeft;
  public boolean shiftRight;
  public boolean ctrlLeft;
  public boolean ctrlRight;
  public boolean altLeft;
  public boolean altRight;

  public int metaMode;
  public boolean useV1Layout;
  public int repeatCount;

  public boolean enabled = true;

  /**
   * Key events are sent from onPress and onRelease, so onKey and the text and swipe callbacks have
   * nothing to do.
   */
  public KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
    }


    @Override
    public void onPress(int primaryCode) {

      // 555001 and 555002 are not PC keys and must not reach pressKey.
      switch (primaryCode) {
        // layout switch and meta mode keys act on release only
        case 555001:
        case 555002:
          break;

        default:
          pressKey(primaryCode);
      }
    }


    @Override
    public void onRelease(int primaryCode) {
      switch (primaryCode) {

        // switch between V1 and V2 layouts
        case 555001:
          // The view is hidden before the new keyboard is set and shown again after.
          useV1Layout = !useV1Layout;
          hide();
          updateLayout();
          show();
          break;

        // cycle the meta keys mode
        case 555002:
          // MetaModeIndex turns mode 1..3 into index 0..2, so modes cycle 1 -> 2 -> 3 -> 1.
          switch (MetaModeIndex.decrement(metaMode)) {

            case 0:
              metaMode = 2;
              Toast.makeText(host, "Meta keys auto release", Toast.LENGTH_SHORT).show();
              break;

            case 1:
              metaMode = 3;
              Toast.makeText(host, "Meta keys NO auto release", Toast.LENGTH_SHORT).show();
              break;

            case 2:
              metaMode = 1;
              Toast.makeText(host, "Meta keys as normal keys", Toast.LENGTH_SHORT).show();
              // Switching to mode 1 releases any held modifier, since in that mode nothing else
              // would.
              releaseShiftKeys();
              releaseCtrlKeys();
              releaseAltKeys();
              break;
          }
          break;

        default:
          // modifiers stay pressed unless meta keys are treated as normal keys (metaMode == 1)
          if (!isModifier(primaryCode) || metaMode == 1) {
            releaseKey(primaryCode);
          }
          break;
      }
    }


    @Override
    public void onText(CharSequence text) {
    }


    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
  };

  public PcKeyboardController(final MainActivity host) {
    super();
    this.host = host;

    view = (PcKeyboardView) host.findViewById(R.id.keyboardview);

    view.setPcKeyboard(this);
    view.setOnKeyboardActionListener(actionListener);
    view.setPreviewEnabled(false);

    // Mode 2 is auto release: held modifiers go up after the next regular key.
    metaMode = 2;
    useV1Layout = true;
    updateLayout();
  }


  /**
   * The keyboard XML is picked from layout version, orientation, screen diagonal in inches and
   * near-tablet aspect.
   */
  public void updateLayout() {

    if (useV1Layout) {

      if (!host.isPortrait()) {

        // landscape

        float diag = host.screenDiagonalInches;

        if (diag > 9) {

          setKeyboard(host.isNearTabletAspect() ? R.xml.pc_keyboard_v1bs_43 : R.xml.pc_keyboard_v1bs);
        }
        else {

          setKeyboard(host.isNearTabletAspect() ? R.xml.pc_keyboard_v1_43 : R.xml.pc_keyboard_v1);
        }
      }
      else {

        // portrait

        setKeyboard(host.isNearTabletAspect() ? R.xml.pc_keyboard_v1_43 : R.xml.pc_keyboard_v1);
      }
    }

    else {
      // V2 LAYOUT TO USE!

      if (!host.isPortrait()) {

        // landscape

        float diag = host.screenDiagonalInches;

        if (diag > 9) {

          setKeyboard(host.isNearTabletAspect() ? R.xml.pc_keyboard_v2bs_43 : R.xml.pc_keyboard_v2bs);
        }
        else if (!host.isNearTabletAspect()) {

          setKeyboard(R.xml.pc_keyboard_v2);
        }
        else {

          setKeyboard(R.xml.pc_keyboard_v2_43);
        }
      }
      else {

        // portrait

        if (host.screenDiagonalInches > 6) {

          setKeyboard(host.isNearTabletAspect() ? R.xml.pc_keyboard_v2x_43 : R.xml.pc_keyboard_v2x);
        }
        else {
          setKeyboard(R.xml.pc_keyboard_v2);
        }
      }
    }

    view.invalidate();

    // Zero text sizes make the view work out text sizes again for the new keyboard.
    view.landscapeTextSize = 0.0F;
    view.portraitTextSize = 0.0F;
  }


  /**
   * Sends a key-down event for the given key code to the host activity. Unless meta keys are
   * treated as normal keys, pressing a modifier that is already held releases that modifier pair.
   */
  public void pressKey(final int keyCode) {

    // In modes 2 and 3 a second press on a held modifier releases both keys of that pair and sends
    // no key-down.
    if (metaMode != 1) {
      // automatically handle modifiers SHIFT (keys 59, 60), CTRL (113, 114) and ALT-KEYS (57, 58)

      // SHIFT-KEYS: 59, 60
      boolean handled = false;

      // SHIFT_LEFT
      if (keyCode == 59) {
        if (shiftLeft) {

          // when this key is pressed and already depressed, release both shift keys
          releaseShiftKeys();
          handled = true;
        }
        else {
          shiftLeft = true;
          view.invalidate();
        }
      }

      // SHIFT_RIGHT
      if (keyCode == 60) {
        if (shiftRight) {
          releaseShiftKeys();
          handled = true;
        }
        else {
          shiftRight = true;
          view.invalidate();
        }
      }

      if (handled) {
        return;
      }


      // CTRL-KEYS: 113, 114
      handled = false;

      // CTRL-LEFT
      if (keyCode == 113) {
        if (ctrlLeft) {
          releaseCtrlKeys();
          handled = true;
        }
        else {
          ctrlLeft = true;
          view.invalidate();
        }
      }

      if (keyCode == 114) {
        if (ctrlRight) {
          releaseCtrlKeys();
          handled = true;
        }
        else {
          ctrlRight = true;
          view.invalidate();
        }
      }

      if (handled) {
        return;
      }


      // ALT-KEYS: 57, 58
      handled = false;

      // ALT-LEFT
      if (keyCode == 57) {
        if (altLeft) {
          releaseAltKeys();
          handled = true;
        }
        else {
          altLeft = true;
          view.invalidate();
        }
      }

      if (keyCode == 58) {
        if (altRight) {
          releaseAltKeys();
          handled = true;
        }
        else {
          altRight = true;
          view.invalidate();
        }
      }

      if (handled) {
        return;
      }
    } // meta mode != 1

    // LOCK-KEYS: 115, 143 and 116
    if (keyCode == 115) {
      capsLock = !capsLock;
      view.invalidate();
    }

    if (keyCode == 143) {
      numLock = !numLock;
      view.invalidate();
    }

    if (keyCode == 116) {
      scrollLock = !scrollLock;
      view.invalidate();
    }

    long when = System.currentTimeMillis();
    // repeatCount is passed as the event repeat count, so repeated presses carry 1, 2, 3 and so
    // on.
    KeyEvent down = new KeyEvent(when, when, KeyEvent.ACTION_DOWN, keyCode, repeatCount, 0, 0, 0,
        (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE), InputDevice.SOURCE_KEYBOARD);

    host.dispatchKeyEvent(down);

    // modifiers are not repeated
    if (keyRepeat && !isModifier(keyCode)) {

      // The first repeat comes after 1000 ms, later ones every 100 ms, until releaseKey clears the
      // handler.
      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {

              ++repeatCount;
              pressKey(keyCode);
            }
          },
          repeatCount == 0 ? 1000 : 100);
    }
  }

  public void setKeyboard(final int resid) {

    Keyboard k = new Keyboard(host, resid);
    view.setKeyboard(k);
  }

  public void show() {

    view.setVisibility(View.VISIBLE);
    view.forceLayout();
    view.setEnabled(true);
  }

  public void hide() {

    view.setVisibility(View.GONE);
    view.setEnabled(false);
  }

  public boolean isModifier(final int keyCode) {

    // modifiers are not repeated
    // 57       KEYCODE_ALT_LEFT
    // 58       KEYCODE_ALT_RIGHT
    // 59       KEYCODE_SHIFT_LEFT
    // 60       KEYCODE_SHIFT_RIGHT
    // 113      KEYCODE_CTRL_LEFT
    // 114      KEYCODE_CTRL_RIGHT

    return keyCode == 57 || keyCode == 58 || keyCode == 59 || keyCode == 60 ||
        keyCode == 113 || keyCode == 114;
  }

  /**
   * If an alt key is held, this method releases it. It also supports
   * releasing both keys at once.
   */
  public void releaseAltKeys() {

    long time = System.currentTimeMillis();

    if (altLeft) {
      altLeft = false;
      KeyEvent up = new KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT,
          0, 0, 0, 0, (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE),
          InputDevice.SOURCE_KEYBOARD);
      host.dispatchKeyEvent(up);
      view.invalidate();
    }

    if (altRight) {
      altRight = false;
      KeyEvent up = new KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_RIGHT,
          0, 0, 0, 0, (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE),
          InputDevice.SOURCE_KEYBOARD);
      host.dispatchKeyEvent(up);
      view.invalidate();
    }
  }

  /**
   * If a ctrl key is held, this method releases it. It also supports
   * releasing both keys at once.
   */
  public void releaseCtrlKeys() {

    long time = System.currentTimeMillis();

    if (ctrlLeft) {
      ctrlLeft = false;
      KeyEvent up = new KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT,
          0, 0, 0, 0, (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE),
          InputDevice.SOURCE_KEYBOARD);
      host.dispatchKeyEvent(up);
      view.invalidate();
    }

    if (ctrlRight) {
      ctrlRight = false;
      KeyEvent up = new KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_RIGHT,
          0, 0, 0, 0, (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE),
          InputDevice.SOURCE_KEYBOARD);
      host.dispatchKeyEvent(up);
      view.invalidate();
    }
  }

  /**
   * If a shift key is held, this method releases it. It also supports
   * releasing both keys at once.
   */
  public void releaseShiftKeys() {

    long time = System.currentTimeMillis();

    if (shiftLeft) {
      shiftLeft = false;
      KeyEvent up = new KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT,
          0, 0, 0, 0, (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE),
          InputDevice.SOURCE_KEYBOARD);
      host.dispatchKeyEvent(up);
      view.invalidate();
    }

    if (shiftRight) {
      shiftRight = false;
      KeyEvent up = new KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_RIGHT,
          0, 0, 0, 0, (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE),
          InputDevice.SOURCE_KEYBOARD);
      host.dispatchKeyEvent(up);
      view.invalidate();
    }
  }

  /**
   * Sends a key-up event for the given key code; in auto-release mode (metaMode == 2)
   * held modifiers are released as well.
   */
  public void releaseKey(final int keyCode) {

    if (keyRepeat && !isModifier(keyCode)) {

      // This removes every pending callback on the handler, which stops the repeat chain.
      handler.removeCallbacksAndMessages(null);
      repeatCount = 0;
    }

    long time = System.currentTimeMillis();
    KeyEvent up = new KeyEvent(time, time, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0,
        (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE),
        InputDevice.SOURCE_KEYBOARD);

    host.dispatchKeyEvent(up);


    // Modifiers are released only after the key-up of the regular key, so the host sees the
    // combination first.
    if (metaMode == 2) {
      releaseShiftKeys();
      releaseCtrlKeys();
      releaseAltKeys();
    }
  }

}
