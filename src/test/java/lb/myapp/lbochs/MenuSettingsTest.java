/*
 * Drives the app's settings menu under Robolectric and checks what its choices do. It covers how
 * Back walks up the menu pages, how the restart toast appears, and how the fast-keyboard option
 * splits short and long Back presses. It also checks that options reach the settings properties,
 * the config file and the engine statics, and that a second start reads them back. Last, it checks
 * that a user key sequence is validated before it reaches the engine. Each test starts the app
 * through AppDriver and navigates by item titles; the two static helpers read checkbox states and
 * search a dialog's view tree.
 */
package lb.myapp.lbochs;

import static lb.myapp.lbochs.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import lb.myapp.EmulatorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {
	/**
	 * Expected titles of the top menu page, in the bracketed form that titles() is compared
	 * against.
	 */
	static final String ROOT = "[Run Options][Settings][File Manager][Exit]";
	static final String OPTIONS = "[PC Keyboard][Fast Keyb. Open][Full Keypad][Mixer Volume][Suspend on Stop][...]";
	/**
	 * Toast text expected once a configuration parameter has been changed and its page is left.
	 */
	static final String RESTART = "Config. param changed. Please restart app";

	@Test
	public void backOpensMenuPagesGoBackOneLevelAndRestartToastShowsOnce() throws Exception {
		Lbochs app = start();
		assertEquals(ROOT, titles(openMenu(app)));
		choose(app, "Settings");
		// The Settings page titles are captured rather than written out, so the later Back step
		// can be compared against whatever this page lists.
		String main = titles(app.optionsMenu);
		choose(app, "Options");
		assertEquals(OPTIONS, titles(app.optionsMenu));
		choose(app, "...");
		assertEquals("[Use Notification][Fix AR 4:3][Show Statusbar][Show IPS][Show IPS %][Send User Key]",
				titles(app.optionsMenu));
		// Each Back returns exactly one level: from "..." to Options, from Options to Settings,
		// and from Settings to the root. A Back on the root closes the menu.
		back(app);
		assertEquals(OPTIONS, titles(app.optionsMenu));
		back(app);
		assertEquals(main, titles(app.optionsMenu));
		back(app);
		assertEquals(ROOT, titles(app.optionsMenu));
		back(app);
		assertFalse(app.optionsMenu.showing);

		openMenu(app);
		choose(app, "Settings");
		choose(app, "Configuration");
		choose(app, "PC Hardware");
		choose(app, "BIOS");
		// Choosing Fast Boot is expected to write fastboot into the romimage options while the
		// menu stays open.
		choose(app, "Fast Boot");
		assertTrue(app.optionsMenu.showing);
		assertTrue(app.config.hasOption("romimage", "fastboot"));
		// Counts the toasts shown so far. The loop below leaves every remaining page, and the
		// final assert requires that only the first Back added a toast.
		int before = ShadowToast.shownToastCount();
		back(app);
		assertEquals(RESTART, ShadowToast.getTextOfLatestToast());
		while (app.optionsMenu.showing)
			back(app);
		assertEquals(before + 1, ShadowToast.shownToastCount());
	}

	@Test
	@Config(qualifiers = "land")
	public void fastKeybOpenTurnsShortBackIntoKeyboardAndLongBackIntoMenu() {
		Lbochs app = start();
		openMenu(app);
		choose(app, "Settings");
		choose(app, "Options");
		choose(app, "Fast Keyb. Open");
		assertEquals("Long Press Back for Menu", ShadowToast.getTextOfLatestToast());
		while (app.optionsMenu.showing)
			back(app);
		// A short press: down and up share down time t, and the up comes 100 ms later with no
		// long-press repeat between them. The app is expected to show the keyboard overlay and
		// keep the menu closed.
		long t = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		KeyEvent up = new KeyEvent(t, t + 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
		app.dispatchKeyEvent(down);
		app.dispatchKeyEvent(up);
		idle();
		assertFalse(app.optionsMenu.showing);
		assertEquals(View.VISIBLE, app.keyboardOverlay.view.getVisibility());
		app.dispatchKeyEvent(down);
		// A repeat at t + 600 flagged FLAG_LONG_PRESS turns the same press into a long press. It
		// is expected to open the menu while the overlay stays visible.
		app.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, t + 600, 1, KeyEvent.FLAG_LONG_PRESS));
		app.dispatchKeyEvent(up);
		idle();
		assertTrue(app.optionsMenu.showing);
		assertEquals(View.VISIBLE, app.keyboardOverlay.view.getVisibility());
	}

	@Test
	public void settingsPersistAndAreReadBackByTheNextStart() throws Exception {
		Lbochs app = start();
		// In multi-window mode the PC Keyboard choice is expected to write useQwertyWindow and
		// leave useQwerty unset. After leaving multi-window, the same choice writes useQwerty and
		// shows the disabled toast.
		shadowOf(app).setInMultiWindowMode(true);
		openMenu(app);
		choose(app, "Settings");
		choose(app, "Options");
		choose(app, "PC Keyboard");
		assertEquals("false", settings(app).getProperty("useQwertyWindow"));
		assertEquals(null, settings(app).getProperty("useQwerty"));
		back(app);
		shadowOf(app).setInMultiWindowMode(false);
		choose(app, "Options");
		choose(app, "PC Keyboard");
		assertEquals("PC Keyboard disabled", ShadowToast.getTextOfLatestToast());
		choose(app, "Fast Keyb. Open");
		choose(app, "Full Keypad");
		choose(app, "Suspend on Stop");
		choose(app, "Mixer Volume");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar slider = find(dialog.getWindow().getDecorView(), SeekBar.class);
		// Three DPAD_LEFT steps on the dialog's slider, confirmed with the positive button, are
		// expected to set the engine's mixer volume to 80.
		for (int i = 0; i < 3; i++)
			slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(80, EmulatorEngine.mixerVolume);
		choose(app, "...");
		// Use Notification, the first item of the "..." page, is expected to be disabled here.
		assertFalse(app.optionsMenu.items.get(0).enabled);
		// Each of these four items is a toggle. Afterwards AR 4:3, the status bar and IPS are
		// expected off and IPS % on; the config's display_library line records this as
		// fullscreen,ipsperc.
		for (String item : new String[] { "Fix AR 4:3", "Show Statusbar", "Show IPS", "Show IPS %" })
			choose(app, item);
		assertTrue(EmulatorEngine.fullKeypad && EmulatorEngine.showIpsPerc);
		assertFalse(EmulatorEngine.screenAR43 || EmulatorEngine.statusBar || EmulatorEngine.showIps);
		assertTrue(read(new File(app.configFile))
				.contains("display_library:sdl2, options=\"fullscreen,ipsperc\""));
		Properties p = settings(app);
		// Joining the eight properties into one list string checks them all in a single assert.
		// Each value reflects a toggle made above, and 80 is the volume set through the slider.
		assertEquals("[false, true, true, true, 80, false, false, false]", java.util.Arrays.asList(
				p.getProperty("useQwerty"), p.getProperty("fastKeybLand"), p.getProperty("fullKeypad"),
				p.getProperty("stopSuspend"), p.getProperty("sdlMixerVolume"), p.getProperty("fixAr43"),
				p.getProperty("showSB"), p.getProperty("showIPS")).toString());

		// A second start must take the same values from the stored settings and config. The engine
		// statics match, the keyboard overlay is expected hidden, and the menus show the same
		// checkmarks.
		Lbochs next = start();
		assertTrue(EmulatorEngine.fullKeypad && EmulatorEngine.showIpsPerc);
		assertFalse(EmulatorEngine.screenAR43 || EmulatorEngine.statusBar || EmulatorEngine.showIps);
		assertEquals(80, EmulatorEngine.mixerVolume);
		assertEquals(View.GONE, next.keyboardOverlay.view.getVisibility());
		openMenu(next);
		choose(next, "Settings");
		choose(next, "Options");
		// checks() lists only checkable items, so the Options page gives four values and the "..."
		// page five, in menu order.
		assertEquals("false true true true ", checks(next));
		choose(next, "...");
		assertEquals("true false false false true ", checks(next));
	}

	@Test
	public void sendUserKeyRejectsAnUnknownKeyAndSendsAValidSequence() throws Exception {
		Lbochs app = start();
		openMenu(app);
		choose(app, "Settings");
		choose(app, "Options");
		choose(app, "...");
		choose(app, "Send User Key");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = find(dialog.getWindow().getDecorView(), EditText.class);
		// The dialog is expected to be prefilled with ctrl-alt-del. An unknown name such as foo
		// must leave the dialog open, send nothing and name the bad part in the toast.
		assertEquals("ctrl-alt-del", text.getText().toString());
		text.setText("ctrl-alt-foo");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Key Sequence Invalid: foo", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(EmulatorEngine.keyLog.isEmpty());
		text.setText("alt-f4");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// The keys of alt-f4 are pressed in order and released in reverse, so the log reads down
		// alt, down f4, up f4, up alt, by Android key code.
		assertEquals("[down 57, down 134, up 134, up 57]", EmulatorEngine.keyLog.toString());
		File config = new File(app.configFile);
		String text2 = read(config);
		assertTrue(text2.contains("user_shortcut=alt-f4"));
		// Strips the saved user_shortcut from the config, then reopens the menu to check that Send
		// User Key is absent when the config has no shortcut.
		Files.write(config.toPath(), text2.replace(", user_shortcut=alt-f4", "").getBytes());
		while (app.optionsMenu.showing)
			back(app);
		openMenu(app);
		choose(app, "Settings");
		choose(app, "Options");
		choose(app, "...");
		assertFalse(titles(app.optionsMenu).contains("Send User Key"));
	}

	/**
	 * Builds a string of the checked state of each checkable item on the current page, each value
	 * followed by a space. A page with no checkable items gives an empty string.
	 */
	static String checks(Lbochs app) {
		StringBuilder b = new StringBuilder();
		for (app.dialog.OptionsMenu.MenuItemImpl item : app.optionsMenu.items)
			if (item.checkable)
				b.append(item.checked).append(' ');
		return b.toString();
	}

	/**
	 * Depth-first search of a view tree, the root included, for the first view of the given type.
	 * Returns null when no view matches.
	 */
	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
