/*
 * Exercises the File Manager actions against real files in the app's external files folder:
 * rename, edit, delete, export, copy, move and import. startWith builds a small work tree and
 * opens the chosen action. The helpers then drive the latest AlertDialog, whose list adapter
 * exposes the FilePickerDialog, so rows are tapped by entry name. Actions that go through the
 * system document picker are answered with answer, using a Uri from FolderDocumentsProvider that
 * serves the folder documents() fills and registers. Background tasks show a ProgressDialog, and
 * waitForTask holds the test until it is gone.
 */
package lb.myapp.lbochs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import app.dialog.FileListAdapter;
import app.dialog.FilePickerDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
	private Lbochs app;
	/**
	 * ext is the app's external files folder and work is the test tree inside it; startWith sets
	 * both.
	 */
	private File ext, work;

	/** Starts the app with work/a.txt and work/sub/b.txt in its files folder, and chooses the action. */
	private void startWith(String action) throws Exception {
		app = AppDriver.start();
		ext = app.getExternalFilesDir(null);
		work = new File(ext, "work");
		// mkdirs creates work and work/sub in one call.
		new File(work, "sub").mkdirs();
		write(new File(work, "a.txt"), "hello");
		write(new File(work, "sub/b.txt"), "bee");
		AppDriver.openMenu(app);
		AppDriver.choose(app, "File Manager");
		AppDriver.choose(app, action);
	}

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes());
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static FilePickerDialog picker() {
		// The picker is reached through the adapter of the latest alert dialog, so a picker must
		// be the dialog on top.
		return ((FileListAdapter) dialog().getListView().getAdapter()).picker;
	}

	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (FilePickerDialog.FileEntry e : picker().entries)
			names.add(e.name);
		return names;
	}

	/** Taps the picker's rows with these names, one after the other. */
	private static void tap(String... path) {
		for (String name : path) {
			// Positions come from the picker's entries, assuming the list shows them in the same
			// order; a missing name fails with the current listing in the message.
			int i = names().indexOf(name);
			assertTrue(name + " in " + names(), i >= 0);
			// Fetched again on every tap, because a tap can put a new dialog on top, such as the
			// rename box after a.txt.
			ListView list = dialog().getListView();
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			AppDriver.idle();
		}
	}

	private static void press(int which) {
		dialog().getButton(which).performClick();
		AppDriver.idle();
	}

	/** Waits for the task behind the progress dialog to end. */
	private static void waitForTask() {
		// True once the latest dialog is not a showing ProgressDialog, and true at once if no task
		// started.
		AppDriver.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
	}

	private static void pressAndWait(int which) {
		press(which);
		waitForTask();
	}

	/** Answers the document picker the app started with this Uri. */
	private Intent answer(Uri uri) {
		// Takes the activity the app started for a result and feeds back RESULT_OK with uri as
		// data, as the document picker would; the started intent is returned so tests can check
		// its action and extras.
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
		AppDriver.idle();
		return started.intent;
	}

	private File documents() throws Exception {
		File docs = new File(app.getCacheDir(), "docs");
		new File(docs, "tree/deep").mkdirs();
		write(new File(docs, "in.txt"), "imported");
		write(new File(docs, "tree/top.txt"), "top");
		write(new File(docs, "tree/deep/t.txt"), "deep");
		FolderDocumentsProvider.register(docs);
		return docs;
	}

	@Test
	public void renameAndEditAFile() throws Exception {
		startWith("Rename");
		// Going into work and then tapping a.txt opens the rename box, whose view is the EditText.
		tap("work", "a.txt");
		((EditText) shadowOf(dialog()).getView()).setText("c.txt");
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(work, "a.txt").exists());
		assertEquals("hello", AppDriver.read(new File(work, "c.txt")));

		AppDriver.openMenu(app);
		AppDriver.choose(app, "File Manager");
		AppDriver.choose(app, "Edit");
		tap("work", "c.txt");
		EditText text = (EditText) shadowOf(dialog()).getView();
		assertEquals("hello", text.getText().toString());
		text.setText("edited");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("edited", AppDriver.read(new File(work, "c.txt")));
	}

	@Test
	public void deleteAFolderWithItsContents() throws Exception {
		startWith("Delete");
		press(DialogInterface.BUTTON_NEUTRAL);
		// The neutral button cycles the picker's mode: after one press it reads Select Files,
		// after the second FREEDOS.FD is listed, and after the third it is not.
		assertEquals("Select Files", dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(names().contains("FREEDOS.FD"));
		press(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(names().contains("FREEDOS.FD"));
		tap("work");
		press(DialogInterface.BUTTON_POSITIVE);
		// Delete asks for confirmation naming the selection; the second positive press confirms
		// it.
		assertEquals("Delete work?", shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(work.exists());
		// Only the selected folder is removed; other files in ext stay.
		assertTrue(new File(ext, "FREEDOS.FD").exists());
	}

	@Test
	public void exportAFileAndAZippedFolder() throws Exception {
		startWith("Export");
		File docs = documents();
		tap("work", "a.txt");
		// The target file is made before the answer, so the Uri handed back names an existing
		// document.
		new File(docs, "out.txt").createNewFile();
		Intent create = answer(FolderDocumentsProvider.documentUri("out.txt"));
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
		waitForTask();
		assertEquals("hello", AppDriver.read(new File(docs, "out.txt")));

		AppDriver.openMenu(app);
		AppDriver.choose(app, "File Manager");
		AppDriver.choose(app, "Export (zip)");
		// The neutral button is pressed before tapping work, so the folder is exported as a whole.
		press(DialogInterface.BUTTON_NEUTRAL);
		tap("work");
		press(DialogInterface.BUTTON_POSITIVE);
		new File(docs, "out.zip").createNewFile();
		// The suggested document title is the folder name plus .zip.
		assertEquals("work.zip", answer(FolderDocumentsProvider.documentUri("out.zip")).getStringExtra(Intent.EXTRA_TITLE));
		waitForTask();
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(new File(docs, "out.zip"))) {
			zip.stream().forEach(e -> entries.add(e.getName()));
			assertEquals("bee", new String(zip.getInputStream(zip.getEntry("work/sub/b.txt")).readAllBytes()));
		}
		// Archive order is not fixed here, so names are sorted; folders appear as entries ending
		// in /.
		entries.sort(null);
		assertEquals("[work/, work/a.txt, work/sub/, work/sub/b.txt]", entries.toString());
	}

	@Test
	public void copyAFolderAndMoveAFile() throws Exception {
		startWith("Copy");
		press(DialogInterface.BUTTON_NEUTRAL);
		tap("work", "sub");
		press(DialogInterface.BUTTON_POSITIVE);
		tap("DISKFAT");
		pressAndWait(DialogInterface.BUTTON_POSITIVE);
		assertEquals("bee", AppDriver.read(new File(ext, "DISKFAT/sub/b.txt")));
		// Copy leaves the source folder in place.
		assertTrue(new File(work, "sub/b.txt").exists());

		AppDriver.openMenu(app);
		AppDriver.choose(app, "File Manager");
		AppDriver.choose(app, "Move");
		// One tap call goes into work, picks a.txt, then taps DISKFAT as the destination.
		tap("work", "a.txt", "DISKFAT");
		pressAndWait(DialogInterface.BUTTON_POSITIVE);
		assertEquals("hello", AppDriver.read(new File(ext, "DISKFAT/a.txt")));
		assertFalse(new File(work, "a.txt").exists());

		// Copying the folder again where it now exists fails, and the task's own message is shown.
		AppDriver.openMenu(app);
		AppDriver.choose(app, "File Manager");
		AppDriver.choose(app, "Copy");
		press(DialogInterface.BUTTON_NEUTRAL);
		tap("work", "sub");
		press(DialogInterface.BUTTON_POSITIVE);
		tap("DISKFAT");
		pressAndWait(DialogInterface.BUTTON_POSITIVE);
		assertEquals("ERROR", shadowOf(dialog()).getTitle().toString());
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Cannot create directory"));
	}

	@Test
	public void importAFileAndAFolder() throws Exception {
		startWith("Import File");
		documents();
		// Import File asks the system picker with ACTION_OPEN_DOCUMENT.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, answer(FolderDocumentsProvider.documentUri("in.txt")).getAction());
		assertEquals("Select destination", shadowOf(dialog()).getTitle().toString());
		tap("work");
		pressAndWait(DialogInterface.BUTTON_POSITIVE);
		assertEquals("imported", AppDriver.read(new File(work, "in.txt")));

		AppDriver.openMenu(app);
		AppDriver.choose(app, "File Manager");
		AppDriver.choose(app, "Import Folder");
		// Import Folder asks for a tree, and the whole tree is copied with its subfolders.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, answer(FolderDocumentsProvider.treeUri("tree")).getAction());
		tap("work");
		pressAndWait(DialogInterface.BUTTON_POSITIVE);
		assertEquals("top", AppDriver.read(new File(work, "tree/top.txt")));
		assertEquals("deep", AppDriver.read(new File(work, "tree/deep/t.txt")));

		// A document whose name is ".." would be written above the chosen folder: refused.
		AppDriver.openMenu(app);
		AppDriver.choose(app, "File Manager");
		AppDriver.choose(app, "Import File");
		answer(FolderDocumentsProvider.documentUri("tree/.."));
		tap("work", "sub");
		pressAndWait(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Invalid file name: ..", shadowOf(dialog()).getMessage().toString());
		// Nothing was written next to sub's own file: it still holds only b.txt.
		assertEquals("[b.txt]", java.util.Arrays.toString(new File(work, "sub").list()));
	}
}
