/*
 * Checks app startup. The first start installs the BIOS, the config and the disk images and
 * launches the engine with the config file. Later starts keep user files and correct out-of-range
 * memory settings. After a major version change they also restore assets and rename the old
 * config. dialogMessages() collects the message of every alert dialog shown so far.
 */
package lb.myapp.lbochs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lb.myapp.EmulatorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartInstallsAssetsAndStartsTheEmulator() {
		Lbochs app = AppDriver.start();
		assertTrue(new File(app.getFilesDir(), "bios/BIOS-bochs-latest").exists());
		assertTrue(new File(app.getFilesDir(), "bxrc.txt").exists());
		assertTrue(new File(app.getExternalFilesDir(null), "FREEDOS.FD").exists());
		// With no saved choice, the config file is the default one, and the engine gets -q -f with
		// that path.
		assertEquals(app.defaultConfigFile, app.getConfigFile());
		assertTrue(EmulatorEngine.started);
		assertArrayEquals(new String[] { "-q", "-f", app.configFile }, app.getArguments());
		assertEquals(app.configFile, EmulatorEngine.configFile);
		assertTrue(app.config.readFloppyImage(null) && app.config.readPrimaryDisk(null, null, null));
		// The refusing validity check shows its dialogs; the app runs on behind them.
		assertTrue(dialogMessages().contains("Installation Error\nApplication can't start"));
		// Once the checkpoint directory exists, the arguments gain -r with its path, so a restore
		// is requested only when the directory is present.
		new File(app.checkpointDir).mkdirs();
		assertArrayEquals(new String[] { "-q", "-f", app.configFile, "-r", app.checkpointDir },
				app.getArguments());

		AppDriver.openMenu(app);
		AppDriver.choose(app, "Settings");
		AppDriver.choose(app, "About");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lbochs 1.0.0", shadowOf(about).getTitle().toString());
		// The About text is expected to name the host CPU as the first supported ABI.
		assertTrue(shadowOf(about).getMessage().toString().contains("Host CPU type: " + Build.SUPPORTED_ABIS[0]));
	}

	@Test
	public void laterStartsKeepUserFilesCheckTheConfigAndBackUpOnMajorChange() throws Exception {
		Lbochs app = AppDriver.start();
		File ext = app.getExternalFilesDir(null);
		String config = new String(Files.readAllBytes(new File(app.configFile).toPath()));
		// The config is edited to name a missing floppy and a memory line above the limits, and
		// CDROM.ISO is deleted. This checks what a normal restart corrects and what it leaves
		// alone.
		config = config.replace("FREEDOS.FD", "MISSING.FD").replaceAll("memory: .*", "memory: guest=9000, host=5000");
		try (FileWriter w = new FileWriter(app.configFile)) {
			w.write(config);
		}
		new File(ext, "CDROM.ISO").delete();

		app = AppDriver.start();
		assertFalse(new File(ext, "CDROM.ISO").exists());
		assertFalse(app.config.readFloppyImage(null));
		assertFalse(app.config.readCdromImage(null));
		assertTrue(app.config.readPrimaryDisk(null, null, null));
		// Guest memory is expected to be capped at 8192 and host memory at maxRamMb. An edit to
		// guest=512, host=1024 is expected to read back as host 512 on the next start.
		assertEquals("8192", app.config.getMemoryOption("guest"));
		assertEquals("" + app.maxRamMb, app.config.getMemoryOption("host"));
		ConfigPagesTest.edit(app, "memory: .*", "memory: guest=512, host=1024");
		app = AppDriver.start();
		assertEquals("512", app.config.getMemoryOption("host"));

		// A version marker of another major version makes a major change.
		new File(app.getFilesDir(), "app_version_1.0.0").renameTo(new File(app.getFilesDir(), "app_version_0.9"));
		// showSB is set false before the major-version start. That start is expected to show the
		// status bar, restore CDROM.ISO and the floppy image, and keep the old config as
		// lbochs.1.bxrc.
		app.settings.put("showSB", "false");
		app = AppDriver.start();
		assertTrue(new File(ext, "CDROM.ISO").exists());
		assertTrue(new File(ext, "lbochs.1.bxrc").exists());
		assertTrue(app.config.readFloppyImage(null));
		assertTrue(app.showStatusbar);
		assertEquals("Old config file renamed", ShadowToast.getTextOfLatestToast());
	}

	private static List<String> dialogMessages() {
		// String.valueOf turns a missing message into the text null instead of failing.
		List<String> messages = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog)
				messages.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		return messages;
	}
}
