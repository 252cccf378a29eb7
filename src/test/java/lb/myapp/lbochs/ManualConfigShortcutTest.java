/*
 * Covers the Manual Config. menu, where the bxrc config is changed, edited and its help shown, and
 * the Create Shortcut dialog, including what a pinned shortcut's intent does at launch. Tests
 * drive menus by title and pick files in the FilePickerDialog by exact name. Results are read from
 * files, from Robolectric's ShortcutManager and from the activities or services the app started. A
 * config choice is stored as a path in config.cfg in the files folder, and the next
 * AppDriver.start reads it back. Shortcut launches are replayed by starting the app with the
 * pinned intent.
 */
package lb.myapp.lbochs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.FilePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import lb.myapp.EmulatorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManualConfigShortcutTest {
	/** Taps the row with this name in the open file picker. */
	private static void pick(String name) {
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((FilePickerDialog.FileEntry) list.getAdapter().getItem(i)).name.equals(name)) {
				// Every row is cast to FileEntry, so this only works on file picker lists, and
				// names must match exactly.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				AppDriver.idle();
				return;
			}
		throw new AssertionError("no " + name + " in the picker");
	}

	private static void openManualConfig(Lbochs app) {
		AppDriver.openMenu(app);
		for (String title : new String[] { "Settings", "Configuration", "...", "Manual Config." })
			AppDriver.choose(app, title);
	}

	private static boolean messageShown(String text) {
		// Looks through every dialog shown in the test, so a message counts even if a later dialog
		// is on top.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return true;
		return false;
	}

	private static Dialog shortcutDialog(Lbochs app) {
		AppDriver.openMenu(app);
		AppDriver.choose(app, "Settings");
		AppDriver.choose(app, "Create Shortcut");
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void changeConfigIsUsedOnNextStartAndAMissingOneFallsBack() throws Exception {
		Lbochs app = AppDriver.start();
		String def = app.configFile;
		File other = new File(app.configDir, "other.bxrc");
		// A copy of the default config gives a second valid file to switch to.
		Files.copy(new File(def).toPath(), other.toPath());
		openManualConfig(app);
		AppDriver.choose(app, "Change Config.");
		pick("other.bxrc");
		// The choice is stored as the chosen file's full path in config.cfg.
		assertEquals(other.getPath(), AppDriver.read(new File(app.getFilesDir(), "config.cfg")));
		assertTrue(app.configChanged);
		app.finish();
		app = AppDriver.start();
		// A fresh start reads config.cfg and hands the stored path to both the activity and the
		// engine.
		assertEquals(other.getPath(), app.configFile);
		assertEquals(other.getPath(), EmulatorEngine.configFile);

		other.delete();
		app.finish();
		app = AppDriver.start();
		// With the chosen file gone, the next start shows this message, falls back to the default
		// config and rewrites config.cfg with it.
		assertTrue(messageShown("Config file " + other.getPath() + " not found!"));
		assertEquals(def, EmulatorEngine.configFile);
		assertEquals(def, AppDriver.read(new File(app.getFilesDir(), "config.cfg")));
	}

	@Test
	public void editConfigSavesTheFileAndHelpShowsBxrcTxt() throws Exception {
		Lbochs app = AppDriver.start();
		openManualConfig(app);
		AppDriver.choose(app, "Edit Config.");
		ActivityController<EditConfig> editor = Robolectric
				.buildActivity(EditConfig.class, shadowOf(app).getNextStartedActivity()).setup();
		EditText text = (EditText) editor.get().findViewById(R.id.editCfgContent);
		assertEquals(AppDriver.read(new File(app.configFile)), text.getText().toString());
		// Reset so the assertion below proves that the save itself sets the flag.
		app.configChanged = false;
		text.setText(text.getText() + "# edited\n");
		editor.get().findViewById(R.id.editCfgSave).performClick();
		assertTrue(AppDriver.read(new File(app.configFile)).endsWith("# edited\n"));
		assertEquals("File Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(app.configChanged);
		editor.pause().stop().destroy();

		AppDriver.choose(app, "Help Config.");
		EditConfig help = Robolectric.buildActivity(EditConfig.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		// Help Config. opens the same activity and shows the text of bxrc.txt from the files
		// folder.
		assertEquals(AppDriver.read(new File(app.getFilesDir(), "bxrc.txt")),
				((TextView) help.findViewById(R.id.helpCfgContent)).getText().toString());
	}

	@Test
	public void createShortcutCopiesTheConfigSetsItsCpuAndPinsTheShortcut() throws Exception {
		Lbochs app = AppDriver.start();
		Bitmap wide = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);
		FileOutputStream png = new FileOutputStream(new File(app.configDir, "pic.png"));
		wide.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		Dialog d = shortcutDialog(app);
		ImageButton icon = (ImageButton) d.findViewById(R.id.diagScImageSearch);
		d.findViewById(R.id.rb486).performClick();
		// The icon follows the CPU radio, and choosing x64 switches to the 686 x64 icon and
		// disables the 486 radio.
		assertEquals(R.drawable.icon486, shadowOf(icon.getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.diagScX64).performClick();
		assertEquals(R.drawable.icon686x64, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertFalse(d.findViewById(R.id.rb486).isEnabled());
		icon.performClick();
		pick("pic.png");
		Bitmap scaled = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// The 256 × 64 picture becomes a 128 × 128 icon, so it is scaled to a square rather than
		// kept at its ratio.
		assertEquals(128, scaled.getWidth());
		assertEquals(128, scaled.getHeight());
		((EditText) d.findViewById(R.id.diagScName)).setText("My PC");

		// Copying onto an existing file is refused and nothing is pinned.
		((TextView) d.findViewById(R.id.diagScConfigFile)).setText(app.configFile);
		((CheckBox) d.findViewById(R.id.diagScCheckCopy)).setChecked(true);
		String before = AppDriver.read(new File(app.configFile));
		d.findViewById(R.id.diagScButCreateSC).performClick();
		AppDriver.idle();
		// Copying onto the current config, which exists, is refused: the file is unchanged, the
		// dialog stays open and nothing is pinned.
		assertEquals("File already exists!\nCopy Aborted",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(d.isShowing());
		assertEquals(before, AppDriver.read(new File(app.configFile)));
		ShortcutManager manager = app.getSystemService(ShortcutManager.class);
		assertTrue(manager.getPinnedShortcuts().isEmpty());

		// The config picker: a folder means a copy of the current config into it.
		d.findViewById(R.id.diagScSearch).performClick();
		pick("DISKFAT");
		// After DISKFAT is picked, neutral and then positive take the folder itself as the target,
		// so the current config is copied into it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppDriver.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// Built by string concatenation, so it matches only if configDir ends with a separator.
		String copy = app.configDir + "DISKFAT/lbochs.bxrc";
		assertEquals(copy, ((TextView) d.findViewById(R.id.diagScConfigFile)).getText().toString());
		d.findViewById(R.id.diagScButCreateSC).performClick();
		AppDriver.idle();
		assertFalse(d.isShowing());
		// The copy carries the CPU model line the test expects for the 686X64 choice.
		assertTrue(AppDriver.read(new File(copy)).contains("model=p4_prescott_celeron_336"));

		List<ShortcutInfo> pinned = manager.getPinnedShortcuts();
		assertEquals(1, pinned.size());
		assertEquals("My PC", pinned.get(0).getShortLabel().toString());
		Intent launch = pinned.get(0).getIntent();
		assertEquals(Lbochs.class.getName(), launch.getComponent().getClassName());
		assertTrue(launch.getBooleanExtra("shortcut", false));
		// The launch intent carries the CPU, config path, name and icon path that a shortcut start
		// reads back.
		assertEquals("686X64", launch.getStringExtra("CPU"));
		assertEquals(copy, launch.getStringExtra("cfgFilePath"));
		assertEquals("My PC", launch.getStringExtra("appName"));
		assertEquals(app.configDir + "pic.png", launch.getStringExtra("shortcutIconPath"));
	}

	@Test
	public void aShortcutLaunchUsesItsCpuConfigNameSettingsAndIcon() throws Exception {
		Lbochs app = AppDriver.start();
		Dialog d = shortcutDialog(app);
		d.findViewById(R.id.rb586).performClick();
		((EditText) d.findViewById(R.id.diagScName)).setText("My PC");
		((TextView) d.findViewById(R.id.diagScConfigFile)).setText("my.bxrc");
		((CheckBox) d.findViewById(R.id.diagScCheckCopy)).setChecked(true);
		d.findViewById(R.id.diagScButCreateSC).performClick();
		AppDriver.idle();
		Intent launch = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
		app.finish();

		Lbochs sc = AppDriver.start(launch);
		// The second native library name carries the shortcut's CPU level.
		assertEquals("lbochs586", sc.getLibraries()[1]);
		// A bare file name in the dialog resolves inside configDir, and the copy carries the
		// chipset line the test expects for 586.
		assertEquals(new File(app.configDir, "my.bxrc"), new File(EmulatorEngine.configFile));
		assertTrue(AppDriver.read(new File(EmulatorEngine.configFile)).contains("chipset=i430fx"));
		assertEquals("My PC", sc.appName);
		// The settings file is named after appName, with the space turned into _.
		assertEquals(new File(sc.getFilesDir(), "settings_My_PC.dat").getPath(), sc.settings.filePath);
		// With no picture picked, the shortcut uses the default icon for its CPU.
		assertEquals(R.drawable.icon586, shadowOf(sc.getShortcutIcon()).getCreatedFromResId());
		AppDriver.openMenu(sc);
		AppDriver.choose(sc, "Settings");
		assertFalse(AppDriver.titles(sc.optionsMenu).contains("[Create Shortcut]"));
		for (String title : new String[] { "Configuration", "...", "Manual Config." })
			AppDriver.choose(sc, title);
		// In a shortcut launch, Manual Config. offers only editing and help, not Change Config.
		assertEquals("[Edit Config.][Help Config.]", AppDriver.titles(sc.optionsMenu));
		AppDriver.back(sc);
		AppDriver.choose(sc, "PC Hardware");
		AppDriver.choose(sc, "CPU");
		AppDriver.choose(sc, "CPU Level");
		ListView levels = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The CPU Level list is cut down to the shortcut's one level.
		assertEquals(1, levels.getAdapter().getCount());
		assertEquals("586", levels.getAdapter().getItem(0).toString());
	}

	/** Native graphics: there decodeFile gives null for a missing file, as on a device. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aShortcutWhoseIconFileIsGoneStillGoesToTheBackground() throws Exception {
		Lbochs app = AppDriver.start();
		File pic = new File(app.configDir, "pic.png");
		FileOutputStream png = new FileOutputStream(pic);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		Dialog d = shortcutDialog(app);
		d.findViewById(R.id.diagScImageSearch).performClick();
		pick("pic.png");
		((EditText) d.findViewById(R.id.diagScName)).setText("My PC");
		d.findViewById(R.id.diagScButCreateSC).performClick();
		AppDriver.idle();
		Intent launch = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
		app.finish();
		// The picture is deleted after the shortcut is pinned and before the launch.
		pic.delete();

		ActivityController<Lbochs> c = AppDriver.launch(launch);
		// Pausing and stopping sends the app to the background, which starts ServiceKeepAlive.
		c.pause().stop();
		assertEquals(ServiceKeepAlive.class.getName(), shadowOf(c.get()).getNextStartedService().getComponent().getClassName());
		// The missing picture leaves largeIcon null while the service still starts.
		assertNull(ServiceKeepAlive.largeIcon);
	}
}
