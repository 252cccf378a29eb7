/*
 * Checks the on-screen PC keyboard overlay by touching its keys and reading the events the
 * emulator logged in EmulatorEngine.keyLog. touch finds a key by its first code, presses its
 * centre and holds it by advancing the main looper's clock, so auto repeat and modifier release
 * follow fake time. log compares and then clears the log, so each call sees only the events since
 * the previous one. Hardware keys go through the activity's dispatchKeyEvent, and rotate swaps
 * resource qualifiers to test which layout is chosen.
 */
package lb.myapp.lbochs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import keyboard.PcKeyboardController;
import lb.myapp.EmulatorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyboardOverlayTest {
	/** Touches the overlay's key with this code for holdMs, as a finger does. */
	private static void touch(PcKeyboardController k, int code, long holdMs) {
		AppDriver.idle();
		for (Keyboard.Key key : k.view.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				// Key positions are relative to the keyboard, so the view's padding is added to
				// hit the key's centre.
				float x = k.view.getPaddingLeft() + key.x + key.width / 2f;
				float y = k.view.getPaddingTop() + key.y + key.height / 2f;
				long t = SystemClock.uptimeMillis();
				k.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				// Advancing the looper clock runs every repeat timer that falls within the hold.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
				// The up event keeps the down time, so both belong to one gesture.
				k.view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
				AppDriver.idle();
				return;
			}
		}
		throw new AssertionError("no key " + code);
	}

	private static void tap(PcKeyboardController k, int... codes) {
		// 10 ms is well under the 1000 ms repeat delay, so a tap gives one down and one up.
		for (int code : codes)
			touch(k, code, 10);
	}

	private static boolean shown(PcKeyboardController k) {
		return k.view.getVisibility() == View.VISIBLE;
	}

	private static void log(String... entries) {
		assertEquals(Arrays.asList(entries), EmulatorEngine.keyLog);
		EmulatorEngine.keyLog.clear();
	}

	private static void hardKey(Lbochs app, int action, int code, int repeat) {
		// The repeat argument lets a test send a hardware auto-repeat, which is repeat 1 here.
		app.dispatchKeyEvent(new KeyEvent(0, 0, action, code, repeat));
	}

	private static void rotate(Lbochs app, String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		app.onConfigurationChanged(app.getResources().getConfiguration());
		AppDriver.idle();
	}

	@Test
	public void typesKeysModifiersAndLocksIntoTheEmulator() {
		Lbochs app = AppDriver.start();
		PcKeyboardController k = app.keyboardOverlay;
		assertTrue(app.isPortrait() && shown(k));
		// Clears events logged during start-up.
		EmulatorEngine.keyLog.clear();
		tap(k, KeyEvent.KEYCODE_A);
		log("down 29", "up 29");
		// auto release: Shift is held for the next key only
		tap(k, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B);
		// Shift goes down before A and comes up right after it, so B is typed without it.
		log("down 59", "down 29", "up 29", "up 59", "down 30", "up 30");
		// Meta: no auto release, Ctrl stays down until touched again
		tap(k, 555002, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_CTRL_LEFT);
		assertEquals("Meta keys NO auto release", ShadowToast.getTextOfLatestToast());
		// Ctrl's down comes first and its up only when Ctrl is touched again, so both C presses
		// are wrapped.
		log("down 113", "down 31", "up 31", "down 31", "up 31", "up 113");
		// Meta again: modifiers as normal keys
		tap(k, 555002, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_A);
		assertEquals("Meta keys as normal keys", ShadowToast.getTextOfLatestToast());
		log("down 57", "up 57", "down 29", "up 29");
		tap(k, 555002);
		// After three presses of the key coded 555002, metaMode reads 2.
		assertEquals(2, k.metaMode);

		// Num Lock from a hardware keyboard shows on the overlay when it opens again
		hardKey(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUM_LOCK, 0);
		hardKey(app, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_NUM_LOCK, 0);
		// The emulator's lock is on while the overlay's own flag stays off until the overlay opens
		// again.
		assertTrue(EmulatorEngine.getNumLock() && !k.numLock);
		app.toggleKeyboard();
		assertFalse(shown(k));
		app.toggleKeyboard();
		assertTrue(shown(k) && k.numLock && !k.capsLock && !k.scrollLock);
		EmulatorEngine.keyLog.clear();
		tap(k, KeyEvent.KEYCODE_CAPS_LOCK);
		assertTrue(EmulatorEngine.getCapsLock() && k.capsLock);
		log("down 115", "up 115");
	}

	@Test
	public void heldKeyRepeatsAndHardwareRepeatsFollowThePcKeyboardSetting() throws Exception {
		Lbochs app = AppDriver.start();
		PcKeyboardController k = app.keyboardOverlay;
		EmulatorEngine.keyLog.clear();
		// 900 ms stays under the repeat delay, so no repeat is sent.
		touch(k, KeyEvent.KEYCODE_A, 900);
		log("down 29", "up 29");
		// first repeat after 1000 ms, then every 100 ms
		touch(k, KeyEvent.KEYCODE_A, 1250);
		// 1250 ms gives the first down plus repeats at 1000, 1100 and 1200 ms: four downs in all.
		log("down 29", "down 29", "down 29", "down 29", "up 29");
		touch(k, KeyEvent.KEYCODE_SHIFT_LEFT, 1500);
		touch(k, KeyEvent.KEYCODE_B, 10);
		// A held Shift does not repeat and still auto releases after B.
		log("down 59", "down 30", "up 30", "up 59");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// With every key up, idling logs nothing, so no repeat timer is left running.
		log();
		// with the overlay in use, a hardware keyboard's own repeats are dropped
		hardKey(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 0);
		hardKey(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 1);
		hardKey(app, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X, 0);
		// While the overlay is in use, the repeat-1 event is dropped and only one down is logged.
		log("down 52", "up 52");

		AppDriver.openMenu(app);
		AppDriver.choose(app, "Settings");
		AppDriver.choose(app, "Options");
		AppDriver.choose(app, "PC Keyboard");
		assertEquals("PC Keyboard disabled", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(k));
		assertEquals("false", AppDriver.settings(app).getProperty("useQwerty"));
		hardKey(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 0);
		hardKey(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 1);
		hardKey(app, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X, 0);
		// With the overlay off, the hardware repeat reaches the emulator as a second down.
		log("down 52", "down 52", "up 52");
		app.toggleKeyboard();
		// toggleKeyboard no longer shows the overlay while PC Keyboard is disabled.
		assertFalse(shown(k));
	}

	@Test
	public void layoutFollowsOrientationScreenAndLayoutKey() {
		// a 9.4 inch 16:10 screen
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port-mdpi");
		Lbochs app = AppDriver.start();
		PcKeyboardController k = app.keyboardOverlay;
		assertTrue(shown(k));
		assertLayout(k, 63, 40); // v1
		tap(k, 555001);
		assertTrue(shown(k));
		assertLayout(k, 52, 48); // v2x

		AppDriver.openMenu(app);
		AppDriver.choose(app, "Settings");
		AppDriver.choose(app, "Options");
		AppDriver.choose(app, "Fast Keyb. Open");
		// Closes the menu so the rotation is checked with no dialog open.
		app.optionsMenu.dialog.dismiss();
		rotate(app, "+land");
		// In landscape the overlay starts hidden and a wider layout is loaded.
		assertFalse(app.isPortrait() || shown(k));
		assertLayout(k, 103, 48); // v2bs
		// Back opens the overlay in landscape
		hardKey(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		hardKey(app, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
		assertTrue(shown(k));
		tap(k, 555001);
		assertLayout(k, 79, 48); // v1bs
		EmulatorEngine.keyLog.clear();
		tap(k, KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_F4);
		log("down 58", "down 134", "up 134", "up 58");

		app.onPictureInPictureModeChanged(true, app.getResources().getConfiguration());
		// Picture-in-picture hides the overlay; leaving it and rotating back to portrait shows the
		// v1 layout again.
		assertFalse(shown(k));
		app.onPictureInPictureModeChanged(false, app.getResources().getConfiguration());
		rotate(app, "+port");
		assertTrue(shown(k));
		assertLayout(k, 63, 40); // v1
	}

	private static void assertLayout(PcKeyboardController k, int keys, int rowDp) {
		Keyboard kb = k.view.getKeyboard();
		assertEquals(keys, kb.getKeys().size());
		// The first key's height stands for the layout's row height.
		assertEquals(rowDp, kb.getKeys().get(0).height);
	}
}
