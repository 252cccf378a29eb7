/*
 * Checks the Run Options menu: Suspend and Suspend on Stop save a checkpoint that the next start
 * restores, and the reset and screenshot items reach the engine. run() opens the menu and chooses
 * an item. assertDone() checks the latest progress dialog's message, that the dialog has closed,
 * and that the requested orientation is back to the original.
 */
package lb.myapp.lbochs;

import static lb.myapp.lbochs.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;
import java.util.Arrays;

import lb.myapp.EmulatorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunOptionsTest {
	static void run(Lbochs app, String item) {
		openMenu(app);
		choose(app, "Run Options");
		choose(app, item);
	}

	static void assertDone(Lbochs app, String message) {
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		assertFalse(dialog.isShowing());
		assertEquals(app.originalOrientation, app.getRequestedOrientation());
	}

	@Test
	public void suspendSavesACheckpointThatTheNextStartRestores() {
		Lbochs app = start();
		// Num Lock is pressed before suspending so the restored state can be checked. The engine
		// toggles numLock on the first key-down, saves it in the checkpoint, and restore() reads
		// it back on the next start.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUM_LOCK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_NUM_LOCK));
		run(app, "Suspend");
		final Lbochs a = app;
		// Saving runs on its own thread, so the test waits until checkpointDialog becomes null.
		waitFor(() -> a.checkpointDialog == null);
		assertFalse(app.optionsMenu.showing);
		assertDone(app, "Saving checkpoint...");
		assertEquals(app.workingDir + app.appName, app.checkpointDir);
		assertTrue(new File(app.checkpointDir, "state").isFile());

		Lbochs next = start();
		// The next start finds the checkpoint directory and passes it with -r after the config
		// file.
		assertEquals(Arrays.asList("-q", "-f", next.configFile, "-r", app.checkpointDir),
				Arrays.asList(next.getArguments()));
		assertTrue(EmulatorEngine.numLock);
		assertDone(next, "Restoring checkpoint...");
	}

	@Test
	public void suspendOnStopSavesACheckpointWhenTheStateIsSaved() {
		Lbochs app = start();
		// With Suspend on Stop off, saving the instance state must not create the checkpoint
		// directory. After the option is turned on, the same call saves one.
		app.onSaveInstanceState(new Bundle());
		assertFalse(new File(app.checkpointDir).exists());
		openMenu(app);
		choose(app, "Settings");
		choose(app, "Options");
		choose(app, "Suspend on Stop");
		while (app.optionsMenu.showing)
			back(app);
		app.onSaveInstanceState(new Bundle());
		final Lbochs a = app;
		waitFor(() -> a.checkpointDialog == null);
		assertDone(app, "Saving checkpoint...");
		assertTrue(new File(app.checkpointDir, "state").isFile());
	}

	@Test
	public void resetsAndScreenshotReachTheEngine() {
		Lbochs app = start();
		run(app, "Reset (Soft)");
		assertEquals(1, EmulatorEngine.softResets);
		assertEquals(0, EmulatorEngine.hardResets);
		run(app, "Reset (Hard)");
		assertEquals(1, EmulatorEngine.hardResets);

		run(app, "Screenshot");
		final Lbochs a = app;
		// The screenshot is written asynchronously, so the test waits for a file. It expects one
		// PNG named with a 14-digit timestamp and no Lbochs.bmp left in external files.
		waitFor(() -> a.screenshotDir.list().length > 0);
		String[] shots = app.screenshotDir.list();
		assertEquals(1, shots.length);
		assertTrue(shots[0], shots[0].matches("Lbochs_\\d{14}\\.png"));
		assertFalse(new File(app.getExternalFilesDir(null), "Lbochs.bmp").exists());
		assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
	}
}
