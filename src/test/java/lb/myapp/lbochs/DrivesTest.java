/*
 * Drives the Settings > Drives menus through Robolectric and checks what each drive dialog writes
 * to the config file, to the EmulatorEngine drive table and to the menu icons. Each test calls
 * startAt first, because it sets the app field that every other helper reads. The test then opens
 * a dialog and works it with set, check and press, which look up widgets by id on that dialog.
 * Lists and input boxes raised from a drive dialog are handled by row, enter and ok, which act on
 * the latest shown dialog. Commands that run in the background are awaited with waitForCommand
 * before their toast or file is checked.
 */
package lb.myapp.lbochs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import app.dialog.FilePickerDialog;

import java.io.File;
import java.nio.file.Files;

import lb.myapp.EmulatorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrivesTest {
	private Lbochs app;

	/** Starts the app and opens Settings, Drives and, if asked, the Hard Disk page. */
	private void startAt(boolean hardDisk) {
		app = AppDriver.start();
		AppDriver.openMenu(app);
		AppDriver.choose(app, "Settings");
		AppDriver.choose(app, "Drives");
		if (hardDisk)
			AppDriver.choose(app, "Hard Disk");
	}

	/**
	 * Reads the latest shown dialog, so it must run right after the choice that raises it.
	 */
	private Dialog open(String item) {
		AppDriver.choose(app, item);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Disk image names in the config resolve to the app's external files folder, as the error
	 * paths below show, so test images are made there.
	 */
	private File file(String name) {
		return new File(app.getExternalFilesDir(null), name);
	}

	private String config() throws Exception {
		// Reads the whole file on every call, so it shows what a dialog has just saved.
		return new String(Files.readAllBytes(new File(app.configFile).toPath()));
	}

	/** Changes a config line as an edit of the config file would. */
	private void editConfig(String from, String to) throws Exception {
		// A plain text replace: if from is absent, the file is written back unchanged and the test
		// sees the old line.
		Files.write(new File(app.configFile).toPath(), config().replace(from, to).getBytes());
	}

	private static void set(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private static String text(Dialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}

	private static void check(Dialog d, int id) {
		((CompoundButton) d.findViewById(id)).setChecked(true);
		// Idling lets listeners that react to the check run before the next assertion, such as the
		// rename of destHdName when hdGrowing is checked.
		AppDriver.idle();
	}

	private static boolean checked(Dialog d, int id) {
		return ((CompoundButton) d.findViewById(id)).isChecked();
	}

	private static void press(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Runs the click handler's posted work, so dialogs it opens are already shown when the
		// test looks for them.
		AppDriver.idle();
	}

	/** Taps the row of the latest list dialog (menu-less picker or key/value list) that starts with name. */
	private static void row(String name) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// File picker rows are FileEntry objects matched by their name field; other lists
			// match on toString, so a key/value row is found by its key prefix, such as cylinders.
			String s = item instanceof FilePickerDialog.FileEntry ? ((FilePickerDialog.FileEntry) item).name : item.toString();
			// The first matching row wins, so a prefix shared by two rows picks the earlier one.
			if (s.startsWith(name)) {
				// performItemClick needs a row view, and a fresh view from the adapter at the same
				// position serves.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				AppDriver.idle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Types into the latest input dialog and presses its Ok. */
	private static void enter(String value) {
		((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView())).setText(value);
		ok();
	}

	/**
	 * Depth-first search that returns the first EditText in the view tree, or null when the tree
	 * holds none.
	 */
	private static android.view.View find(android.view.View v) {
		if (v instanceof EditText)
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}

	private static void assertError(String message) {
		// The cast assumes the latest dialog is an AlertDialog, so this must follow the action
		// that raised the error.
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("ERROR", shadowOf(error).getTitle().toString());
		assertEquals(message, shadowOf(error).getMessage().toString());
		// Closes the error box so the test can carry on with the drive dialog it still holds.
		error.dismiss();
	}

	private void waitForCommand() {
		// A command counts as finished once the app's loadingDialog field is back to null.
		AppDriver.waitFor(() -> app.loadingDialog == null);
	}

	private int icon(String title) {
		// Returns the drawable resource id the menu item's icon was created from, which tells the
		// inserted icon from the empty one.
		for (app.dialog.OptionsMenu.MenuItemImpl item : app.optionsMenu.items)
			if (item.title.equals(title))
				return shadowOf(item.icon).getCreatedFromResId();
		throw new AssertionError(title);
	}

	@Test
	public void drivesPageAndBootSequence() throws Exception {
		startAt(false);
		assertEquals("[Boot Sequence][Floppy][CD Rom][Hard Disk][Create Floppy]", AppDriver.titles(app.optionsMenu));
		assertEquals(R.drawable.floppy_inserted, icon("Floppy"));
		assertEquals(R.drawable.cdrom_inserted, icon("CD Rom"));
		AppDriver.choose(app, "Boot Sequence");
		// Tapping the floppy row and then Ok leaves cdrom,disk as the saved boot value, without
		// floppy.
		row("floppy");
		ok();
		assertEquals("cdrom,disk", app.config.configStore.readValue("boot").trim());
	}

	@Test
	public void floppyTakesPickedImage() throws Exception {
		startAt(false);
		Dialog d = open("Floppy");
		assertEquals("FREEDOS.FD", text(d, R.id.floppyPath));
		assertTrue(checked(d, R.id.floppy144) && checked(d, R.id.floppyInserted));
		// 2949120 bytes is 2880 KiB, so picking this image must switch the type radio to
		// floppy288.
		Files.write(file("big.img").toPath(), new byte[2949120]);
		press(d, R.id.floppyDialogSearch);
		row("big.img");
		assertTrue(checked(d, R.id.floppy288));
		check(d, R.id.floppyReadonly);
		press(d, R.id.dialogOk);
		// The read-only box is written as write_protected=1 on the floppy's config line.
		assertTrue(config().contains("2_88=\"big.img\",status=inserted,write_protected=1"));
		assertEquals("big.img", EmulatorEngine.drives.get("floppy.0.path"));
		assertEquals(13, EmulatorEngine.drives.get("floppy.0.type"));
		assertEquals(true, EmulatorEngine.drives.get("floppy.0.readonly"));
		// Ok closes only the floppy dialog; the Drives menu stays showing with its icon refreshed.
		assertTrue(app.optionsMenu.showing);
		assertEquals(R.drawable.floppy_inserted, icon("Floppy"));
	}

	@Test
	public void floppyTypeGuessAndEmptyPath() throws Exception {
		startAt(false);
		// a 1.2M floppy has no type radio: none is checked
		EmulatorEngine.params.put("floppy.0.type", 11);
		Dialog d = open("Floppy");
		assertFalse(checked(d, R.id.floppy144));
		// 737280 bytes is 720 KiB, which the dialog maps to the floppy720 radio.
		Files.write(file("small.img").toPath(), new byte[737280]);
		press(d, R.id.floppyDialogSearch);
		row("small.img");
		assertTrue(checked(d, R.id.floppy720));
		press(d, R.id.floppyDialogSearch);
		// Picking the default image again moves the radio back, so the type is guessed again on
		// every pick.
		row("FREEDOS.FD");
		assertTrue(checked(d, R.id.floppy144));
		press(d, R.id.floppyDialogClearPath);
		press(d, R.id.dialogOk);
		assertError("File name is null");
		// After the error, the floppy dialog stays open so the path can be corrected.
		assertTrue(d.isShowing());
	}

	@Test
	public void cdromEject() throws Exception {
		startAt(false);
		Dialog d = open("CD Rom");
		assertEquals("CDROM.ISO", text(d, R.id.cdromPath));
		check(d, R.id.cdromEjected);
		press(d, R.id.dialogOk);
		assertTrue(config().contains("ata1-master: type=cdrom, path=\"CDROM.ISO\", status=ejected"));
		// Ejecting keeps the path, writes status=ejected, sets the drive table status to 0 and
		// switches the menu to the empty CD icon.
		assertEquals(0, EmulatorEngine.drives.get("ata.1.master.status"));
		assertEquals(R.drawable.cdrom, icon("CD Rom"));
	}

	@Test
	public void hardDiskGeometryAndDisable() throws Exception {
		startAt(true);
		Dialog d = open("Hard Disk");
		assertEquals("LBOCHS.HD", text(d, R.id.hdPath));
		assertTrue(checked(d, R.id.hdFlat) && checked(d, R.id.hdEnabled));
		press(d, R.id.hdGeometry);
		row("cylinders");
		enter("4");
		// enter's Ok stores the cylinder value; this Ok then closes the geometry list and applies
		// it to the disk dialog.
		ok();
		check(d, R.id.hdDisabled);
		press(d, R.id.dialogOk);
		// A TreeMap keeps the keys sorted, so toString gives a fixed order to compare.
		java.util.Map<String, String> geometry = new java.util.TreeMap<>();
		// readPrimaryDisk returns false for the disabled disk, yet it still fills the map with the
		// saved geometry.
		assertFalse(app.config.readPrimaryDisk(null, null, geometry));
		assertEquals("{cylinders=4, heads=16, spt=63}", geometry.toString());
		// After the Hard Disk page is opened, the menu shows that page's five items.
		assertEquals("[Hard Disk][2nd Hard Disk][Shared Disk (Host Dir.)][Create Hard Disk][Convert Hard Disk]",
				AppDriver.titles(app.optionsMenu));
	}

	@Test
	public void secondHardDiskChecksAndMountedRefusal() throws Exception {
		startAt(true);
		// Changing the mode to sparse leaves the dialog with no format radio checked, which the
		// second error below depends on.
		editConfig("path=\"DISK2.HD\", mode=flat", "path=\"DISK2.HD\", mode=sparse");
		Dialog d = open("2nd Hard Disk");
		check(d, R.id.hdEnabled);
		press(d, R.id.dialogOk);
		// Checks run in a fixed order: file existence, then format, then whether the disk is
		// already mounted, so each error appears only once the earlier checks pass.
		assertError("File does not exist:\n" + file("DISK2.HD"));
		set(d, R.id.hdPath, "LBOCHS.HD");
		press(d, R.id.dialogOk);
		assertError("Disk format not specified");
		check(d, R.id.hdFlat);
		press(d, R.id.dialogOk);
		assertError("Disk already mounted:\n" + file("LBOCHS.HD"));
		// Any existing file passes the existence check; 512 bytes are enough here.
		Files.write(file("DISK2.HD").toPath(), new byte[512]);
		set(d, R.id.hdPath, "DISK2.HD");
		press(d, R.id.dialogOk);
		assertFalse(d.isShowing());
		// Once every check passes, the dialog closes and the second disk is written as ata1-slave.
		assertTrue(config().contains("\nata1-slave: type=disk, path=\"DISK2.HD\", mode=flat"));
	}

	@Test
	public void sharedDiskFolderAndGeometry() throws Exception {
		startAt(true);
		// A shared disk line without geometry gives rows with no value.
		editConfig(", mode=vvfat, cylinders=1024, heads=16, spt=63", ", mode=vvfat");
		Files.createDirectory(file("share").toPath());
		Dialog d = open("Shared Disk (Host Dir.)");
		assertEquals("DISKFAT", text(d, R.id.dirPath));
		press(d, R.id.hdGeometry);
		row("cylinders");
		enter("1000");
		row("heads");
		enter("16");
		row("spt");
		enter("63");
		ok();
		// 1000 cylinders × 16 heads × 63 sectors × 512 bytes = 516096000 bytes, about 492.19 MiB,
		// which is shown as 492M.
		assertEquals("492M", text(d, R.id.dirSize));
		press(d, R.id.dirDialogSearch);
		// Going up with .. reaches the files folder, where share was created.
		row("..");
		row("share");
		ok();
		check(d, R.id.dirEnabled);
		press(d, R.id.dialogOk);
		StringBuffer path = new StringBuffer();
		java.util.Map<String, String> geometry = new java.util.TreeMap<>();
		assertTrue(app.config.readVvfatDisk(path, geometry));
		assertEquals("share", path.toString());
		assertEquals("{cylinders=1000, heads=16, spt=63}", geometry.toString());
		// The next start disables the shared disk whose folder is gone, keeping its path.
		Files.delete(file("share").toPath());
		app = AppDriver.start();
		// Clears the buffer so the check below sees only what the second read puts in it.
		path.setLength(0);
		assertFalse(app.config.readVvfatDisk(path, null));
		assertEquals("share", path.toString());
	}

	@Test
	public void sharedDiskSizeLimits() throws Exception {
		startAt(true);
		Dialog d = open("Shared Disk (Host Dir.)");
		// 127M lies below and 129G above the allowed 128M to 128G range.
		for (String size : new String[] { "127M", "129G" }) {
			set(d, R.id.dirSize, size);
			press(d, R.id.dialogOk);
			assertError("Size must be >=128M and <=128G");
		}
		set(d, R.id.dirSize, "2T");
		// 2T fails the format check, which only accepts M or G, before any range check applies.
		press(d, R.id.dialogOk);
		assertError("Size must be a number + M or G");
		set(d, R.id.dirSize, "128G");
		press(d, R.id.dialogOk);
		assertFalse(d.isShowing());
		java.util.Map<String, String> geometry = new java.util.TreeMap<>();
		app.config.readVvfatDisk(null, geometry);
		// 266305 is 128 GiB divided by 16 × 63 × 512 bytes per cylinder, rounded down.
		assertEquals("266305", geometry.get("cylinders"));
	}

	@Test
	public void createFloppy() throws Exception {
		startAt(false);
		Dialog d = open("Create Floppy");
		set(d, R.id.floppyPath, "new.fd");
		check(d, R.id.floppy288);
		press(d, R.id.dialogOk);
		waitForCommand();
		assertEquals("Floppy created", ShadowToast.getTextOfLatestToast());
		// A 2.88M image is 2949120 bytes, the same size the floppy test picks up as floppy288.
		assertEquals(2949120, file("new.fd").length());
		// A second Ok with the same name is refused because the image now exists.
		press(d, R.id.dialogOk);
		assertError("File already exists:\n" + file("new.fd"));
	}

	@Test
	public void createHardDisk() throws Exception {
		startAt(true);
		Dialog d = open("Create Hard Disk");
		check(d, R.id.hdFlat);
		assertEquals("disk.img", text(d, R.id.hdPath));
		set(d, R.id.hdSize, "3");
		press(d, R.id.dialogOk);
		waitForCommand();
		assertEquals("Hard Disk created", ShadowToast.getTextOfLatestToast());
		// The size field is in MiB: 3 gives 3 << 20 = 3145728 bytes.
		assertEquals(3 << 20, file("disk.img").length());
	}

	@Test
	public void createHardDiskChecksAndFailingBximage() throws Exception {
		startAt(true);
		Dialog d = open("Create Hard Disk");
		press(d, R.id.dialogOk);
		assertError("No size specified");
		set(d, R.id.hdSize, "128001");
		press(d, R.id.dialogOk);
		// 128001 is over the size the dialog accepts.
		assertError("Size is too big");
		// bximage refuses a zero size: the error box shows instead of the toast.
		set(d, R.id.hdSize, "0");
		press(d, R.id.dialogOk);
		waitForCommand();
		assertError("bximage failed, exit code 1");
		// A failed create leaves no disk.hd image behind.
		assertFalse(file("disk.hd").exists());
	}

	@Test
	public void convertHardDisk() throws Exception {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Set before startAt, where the activity is created, so the app sees 4096 MiB of total
		// memory.
		memory.totalMem = 4096L << 20;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(memory);
		startAt(true);
		// Any small file is enough for the picker to list and choose.
		Files.write(file("old.img").toPath(), new byte[] { 0, 7, 0, 0 });
		Dialog d = open("Convert Hard Disk");
		press(d, R.id.sourceHdDialogSearch);
		row("LBOCHS.HD");
		// The mounted disk is refused as soon as it is picked as the source.
		assertError("Sorry, disk is mounted:\n" + file("LBOCHS.HD"));
		press(d, R.id.sourceHdDialogSearch);
		row("old.img");
		// The destination name is new_ plus the source name; its extension follows the format,
		// .img by default and .hd once growing is checked.
		assertEquals("new_old.img", text(d, R.id.destHdName));
		check(d, R.id.hdGrowing);
		assertEquals("new_old.hd", text(d, R.id.destHdName));
		press(d, R.id.dialogOk);
		waitForCommand();
		assertEquals("Conversion terminated", ShadowToast.getTextOfLatestToast());
		assertTrue(file("new_old.hd").exists());
	}
}
