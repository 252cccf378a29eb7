package lb.myapp.lbochs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import app.dialog.OptionsMenu;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher does and waits for the app's own threads. */
public final class AppDriver {
	/** Keeps the controller, to move the app through its lifecycle. */
	public static ActivityController<Lbochs> launch(Intent intent) {
		// setup() creates, starts and resumes; started is only polled here, as setup may return
		// before it is set.
		final ActivityController<Lbochs> c = Robolectric.buildActivity(Lbochs.class, intent).setup();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return c.get().started;
			}
		});
		return c;
	}

	public static Lbochs start(Intent intent) {
		return launch(intent).get();
	}

	public static Lbochs start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/** Runs the UI thread's messages until the condition holds, ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out");
				// Running the looper lets work posted with runOnUiThread execute; the sleep gives
				// the app's threads time.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		} catch (Exception e) {
			// fail throws an AssertionError, an Error, so it passes this catch unwrapped; only
			// exceptions from the condition are wrapped.
			throw new AssertionError(e);
		}
	}

	/** Runs the UI thread's messages, the menu's 50 ms reload included. */
	public static void idle() {
		// 100 ms covers the 50 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Opens the options menu with Back, as the user does. */
	public static OptionsMenu openMenu(Lbochs app) {
		app.onBackPressed();
		idle();
		return app.optionsMenu;
	}

	/** Taps the row of the open options menu that has this title. */
	public static void choose(Lbochs app, String title) {
		OptionsMenu menu = app.optionsMenu;
		for (int i = 0; i < menu.items.size(); i++) {
			if (menu.items.get(i).title.equals(title)) {
				ListView list = menu.dialog.getListView();
				// A fresh row view is passed; position and id are both i.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		fail("no menu item " + title + " in " + titles(menu));
	}

	/** Presses Back on the open options menu. */
	public static void back(Lbochs app) {
		// Down and up are both sent, as a dialog handles Back only on a tracked key up.
		app.optionsMenu.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.optionsMenu.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	public static String read(File f) throws Exception {
		// Decoded with the platform default charset.
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** The app's settings file as it is on disk. */
	public static Properties settings(Lbochs app) throws Exception {
		Properties p = new Properties();
		try (FileReader r = new FileReader(app.settings.filePath)) {
			p.load(r);
		}
		return p;
	}

	public static String titles(OptionsMenu menu) {
		StringBuilder b = new StringBuilder();
		for (OptionsMenu.MenuItemImpl item : menu.items)
			b.append('[').append(item.title).append(']');
		return b.toString();
	}
}
