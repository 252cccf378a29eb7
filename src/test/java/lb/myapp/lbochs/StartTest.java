package lb.myapp.lbochs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import lb.myapp.EmulatorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartInstallsAssetsAndStartsTheEmulator() {
		Lbochs app = AppDriver.start();
		assertTrue(new File(app.getFilesDir(), "bios").isDirectory());
		assertTrue(new File(app.getExternalFilesDir(null), "FREEDOS.FD").exists());
		assertTrue(EmulatorEngine.started);
		assertArrayEquals(new String[] { "-q", "-f", app.configFile }, app.getArguments());
		assertTrue(app.configFile.equals(EmulatorEngine.configFile));
		assertTrue(app.config.readFloppyImage(null) && app.config.readPrimaryDisk(null, null, null));
	}
}
