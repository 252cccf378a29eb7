/*
 * Base SDL activity that builds the settings store, options menu and screen metrics in onCreate,
 * then starts emulation. When a subclass asks for first-run setup, that setup runs first on a
 * worker thread, and emulation starts on the UI thread afterwards even if the setup failed. The
 * activity is the options menu's callback: fileMenu switches shouldShow between the root page and
 * a file-actions page, and each action goes through a FilePickerDialog or a system document picker
 * whose result returns in onActivityResult. Long copies run inside ProgressTask, which turns a
 * RuntimeException into an error dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lb.myapp.lbochs.R;

import org.libsdl.app.SDLActivity;

/**
 * Base activity of the emulator front end: messages, settings, the options menu and its root page
 * with the file actions, the first-run setup before the emulator starts, and screen helpers.
 */
public abstract class MainActivity extends SDLActivity implements OptionsMenu.MenuCallback {

	public AlertHelper messenger;
	public SettingsStore settings;
	public OptionsMenu optionsMenu;
	/**
	 * Set when the config changed; the options menu then asks for a restart once.
	 */
	public boolean configChanged;
	public boolean runInBackground;
	public boolean pointerVisible;
	public boolean mousePadEnabled, keyPadEnabled;
	public boolean fileMenu;
	public int screenFitting;
	public int originalOrientation;
	public float screenDiagonalInches;
	public File screenshotDir;
	public File pendingFile;
	public boolean useImmersive = true;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity.
	 */
	public Handler uiHandler = new Handler();
	/**
	 * Posted on every onResume.
	 */
	public Runnable hideBarsRunnable = new DeferredRefresh(this);

	/**
	 * Shows a progress dialog while a task runs on its own thread; a RuntimeException of the task
	 * is shown to the user.
	 */
	public class ProgressTask {
		/**
		 * Not cancelable, so only runAsync's completion step dismisses it.
		 */
		public ProgressDialog progressDialog;

		public ProgressTask(Context host) {
			progressDialog = new ProgressDialog(host);
			progressDialog.setCancelable(false);
		}

		public void showMessage(String message) {
			// Called from the worker thread, so the message update is posted to the UI thread.
			runOnUiThread(new ProgressMessageSetter(this, message));
		}

		/**
		 * Must be called on the UI thread, because it shows the dialog directly. The task runs on
		 * a new thread, and only a RuntimeException is caught; its message becomes the error.
		 * Dismissing the dialog, showing the error and then running onDone all happen on the UI
		 * thread in that order. onDone runs after a failure too.
		 */
		public void runAsync(final Runnable task, final Runnable onDone) {
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String error = null;
					try {
						task.run();
					} catch (RuntimeException e) {
						error = e.getMessage();
					}
					// Copied into a final local so the UI-thread Runnable can capture it.
					final String message = error;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							if (message != null)
								messenger.showError(message);
							if (onDone != null)
								onDone.run();
						}
					});
				}
			}).start();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Created here, so the subclass can report errors before onCreate.
		messenger = new AlertHelper(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Settings exist, and a reset has deleted their file, before super.onCreate runs.
		settings = new SettingsStore(this, getSettingsFileName(), "settings.dat");
		if (shouldResetSettings())
			new File(settings.filePath).delete();
		super.onCreate(savedInstanceState);
		// Inflated into mLayout, which super.onCreate sets up, so this must come after that call.
		getLayoutInflater().inflate(R.layout.keyboard_overlay, mLayout);
		optionsMenu = new OptionsMenu(this);
		originalOrientation = getRequestedOrientation();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixels divided by dpi gives each side in inches. For example, 1080x1920 at 480 dpi gives
		// 2.25 and 4 inches, and the hypotenuse is about 4.59.
		screenDiagonalInches = (float) Math.hypot((double) dm.widthPixels / dm.densityDpi,
				(double) dm.heightPixels / dm.densityDpi);
		screenshotDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));
		// Setup runs off the UI thread. An IOException is reported, but the step that dismisses
		// the dialog and starts emulation is still posted.
		if (needsInitialSetup()) {
			final ProgressDialog progress = ProgressDialog.show(this, getAppName(), "Installing files...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						loadInitialData();
					} catch (final IOException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								messenger.showError(e.getMessage());
							}
						});
					}
					// Posted after any error message, so the error shows before the progress
					// dialog closes and emulation starts.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							startEmulation();
						}
					});
				}
			}).start();
		} else
			startEmulation();
	}

	public void startEmulation() {
		// The subclass hook runs first, then SDL brings the native side to its requested state.
		onSetupComplete();
		handleNativeState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted rather than run, so it runs after the resume has completed.
		uiHandler.post(hideBarsRunnable);
	}

	/**
	 * Subclass hooks; by default there is no setup, no reset and the default settings file name.
	 */
	public boolean needsInitialSetup() {
		return false;
	}

	public void loadInitialData() throws IOException {
	}

	public void onSetupComplete() {
	}

	public String getAppName() {
		return getString(R.string.app_name);
	}

	public String getSettingsFileName() {
		return "settings.dat";
	}

	public boolean shouldResetSettings() {
		return false;
	}

	public void setImmersiveMode(boolean on) {
		// Sticky immersive hides the status and navigation bars, which return only briefly on a
		// swipe. Passing false clears all flags.
		getWindow().getDecorView().setSystemUiVisibility(on ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
	}

	public boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public boolean isInWindowedMode() {
		return isInMultiWindowMode() || isInPictureInPictureMode();
	}

	/**
	 * True for screens close to 4:3, whose long side is less than 1.5 times the short one.
	 */
	public boolean isNearTabletAspect() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// For example, 2048x1536 gives 2048 < 2304, which is true, while 1920x1080 gives 1920 <
		// 1620, which is false.
		return Math.max(dm.widthPixels, dm.heightPixels) < 1.5f * Math.min(dm.widthPixels, dm.heightPixels);
	}

	public void lockOrientation(boolean lock) {
		// Locking resolves the current orientation to a fixed portrait or landscape value.
		// Unlocking restores the value captured in onCreate.
		if (lock)
			setRequestedOrientation(isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(originalOrientation);
	}

	public PointerIcon getSDLPointerIcon() {
		// TYPE_NULL shows no pointer at all.
		return PointerIcon.getSystemIcon(this, pointerVisible ? PointerIcon.TYPE_ARROW : PointerIcon.TYPE_NULL);
	}

	public void setPointerVisible(boolean enable) {
		pointerVisible = enable;
		// Reapplied to the surface so the change takes effect at once.
		getSurface().setPointerIcon(getSDLPointerIcon());
	}

	public void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles: a second call hides the keyboard the first one showed.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public boolean supportsKeyRepeat() {
		return true;
	}

	/**
	 * Repeats of a hardware key are dropped when the keys are not to repeat; the soft keyboard's
	 * own repeats and Back's (its long press opens the menu) always go through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// For example, holding a hardware letter key while supportsKeyRepeat is false gives repeat
		// count 1, and the event is consumed here without reaching SDL.
		if (event.getRepeatCount() > 0 && !supportsKeyRepeat() && event.getKeyCode() != KeyEvent.KEYCODE_BACK
				&& (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) == 0)
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Back opens the options menu instead of finishing the activity.
		optionsMenu.show();
	}

	public boolean isPipAllowed() {
		return true;
	}

	public void onPipEntered() {
	}

	public void repaintAfterPip() {
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Picture-in-picture needs API 26. onPipEntered runs only if the system accepted the
		// request.
		if (Build.VERSION.SDK_INT >= 26 && isPipAllowed()
				&& enterPictureInPictureMode(new PictureInPictureParams.Builder().build()))
			onPipEntered();
	}

	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
		super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
		// Repaints only when leaving picture-in-picture, not when entering it.
		if (!isInPictureInPictureMode)
			repaintAfterPip();
	}

	public void resetMenuState() {
		// The next shouldShow builds the root page.
		fileMenu = false;
	}

	public void addRootItems(OptionsMenu menu) {
	}

	/**
	 * The root page: the subclass's items, the file actions page and Exit. The file actions page
	 * goes back to the root.
	 */
	@Override
	public boolean shouldShow(OptionsMenu menu) {
		// Items are rebuilt on every call. The file page clears fileMenu at once, so the following
		// build, for example after Back, returns to the root.
		menu.items.clear();
		if (fileMenu) {
			resetMenuState();
			menu.needsReload = true;
			String[] actions = { "Rename", "Edit", "Delete", "Export", "Export (zip)", "Copy", "Move",
					"Import File", "Import Folder" };
			// IDs follow the array index: Rename is 999010, Delete 999012, Move 999016, Import
			// File 999017 and Import Folder 999018. onItemChosen and pickFileFor depend on this
			// numbering.
			for (int i = 0; i < actions.length; i++)
				menu.addItem(999010 + i, actions[i]);
			return true;
		}
		menu.needsReload = false;
		addRootItems(menu);
		menu.addItem(999001, "File Manager").useCheckMark = true;
		menu.addItem(999002, "Exit");
		return true;
	}

	@Override
	public boolean onItemChosen(OptionsMenu menu, OptionsMenu.MenuItemImpl item) {
		// The state is reset before dispatch, so only File Manager leaves fileMenu set. It also
		// sets needsReload so the menu rebuilds into the file page. Any id not handled here
		// returns false.
		resetMenuState();
		menu.needsReload = false;
		if (item.itemId == 999001) {
			fileMenu = true;
			menu.needsReload = true;
		} else if (item.itemId == 999002)
			finish();
		else if (item.itemId == 999017)
			startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
					.addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 121201);
		else if (item.itemId == 999018)
			startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 121202);
		else if (item.itemId >= 999010 && item.itemId <= 999016)
			pickFileFor(item.itemId, item.title);
		else
			return false;
		return true;
	}

	/**
	 * Rename and Edit take a file; Delete, Export, Copy and Move also take a folder.
	 */
	public void pickFileFor(int action, String title) {
		FilePickerDialog picker = new FilePickerDialog(this, null, title);
		// Rename and Edit, 999010 and 999011, pass index 0 or 1 to FileActionCallback.
		picker.allowSelection = action >= 999012;
		if (action <= 999011)
			picker.callback = new FileActionCallback(this, action - 999010);
		else if (action == 999012)
			picker.callback = new FilePickerDialog.FileSelectionCallback() {
				@Override
				public void onFileSelected(File file) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle("Delete")
					.setMessage("Delete " + file.getName() + "?")
					.setPositiveButton("Yes", new ActionClickListener(file))
					.setNegativeButton("No", null)
					.show();
				}
			};
		else if (action <= 999014)
			picker.callback = new ExportCallback(this, action == 999014, 0);
		else
			picker.callback = new ExportCallback(this, action == 999016, 1);
		picker.showDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or an empty result leaves nothing to do.
		if (resultCode != RESULT_OK || data == null)
			return;
		Uri uri = data.getData();
		// Request 121203 goes straight to an ExportTask on a worker thread. Imports first ask for
		// a destination directory.
		if (requestCode == 121203) {
			ProgressTask task = new ProgressTask(getProgressHost());
			task.runAsync(new ExportTask(this, uri, task), null);
			return;
		}
		FilePickerDialog picker = new FilePickerDialog(this, null, "Select destination");
		picker.selectDirectoriesOnly = true;
		if (requestCode == 121201)
			picker.callback = new ImportCallback(this, uri, new Documents.TreeDocument(null, this, uri).name);
		else if (requestCode == 121202)
			picker.callback = new ImportFolderCallback(this, uri);
		else
			return;
		picker.showDialog();
	}

	public Context getProgressHost() {
		return this;
	}

	public void runWithProgress(Runnable task, Runnable onDone, String label) {
		ProgressTask progress = new ProgressTask(getProgressHost());
		// The label is set before runAsync shows the dialog.
		progress.progressDialog.setMessage(label);
		progress.runAsync(task, onDone);
	}

	public void copyUriToFile(Uri uri, File file) {
		try {
			// An IOException is rethrown as a RuntimeException so that, inside a ProgressTask, its
			// message reaches the user. The input is closed by copyStream.
			OutputStream os = new FileOutputStream(file);
			copyStream(getContentResolver().openInputStream(uri), os);
			os.close();
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public void copyDocumentTree(Documents.TreeDocument document, File targetDir, ProgressTask progress)
			throws IOException {
		// For example, a picked tree "Games" holding "a.img" ends up as targetDir/Games/a.img.
		// Directories are created first and then filled child by child.
		File target = new File(targetDir, document.name);
		progress.showMessage(String.format("Importing %s...", document.name));
		if (document.isDirectory()) {
			target.mkdirs();
			for (Documents.TreeDocument child : document.listFiles())
				copyDocumentTree(child, target, progress);
		} else {
			OutputStream os = new FileOutputStream(target);
			copyStream(document.openInputStream(), os);
			os.close();
		}
	}

	public void addToZip(File file, String entryPath, ZipOutputStream zip, ProgressTask progress)
			throws IOException {
		progress.showMessage(String.format("Exporting %s...", entryPath));
		if (file.isDirectory()) {
			// Directory entries end in "/", so even empty folders survive in the archive. For
			// example, folder "c" with "x.txt" gives the entries "c/" and "c/x.txt". If listFiles
			// returns null, only the folder entry is written.
			zip.putNextEntry(new ZipEntry(entryPath + "/"));
			zip.closeEntry();
			File[] children = file.listFiles();
			if (children != null)
				for (File child : children)
					addToZip(child, entryPath + "/" + child.getName(), zip, progress);
		} else {
			zip.putNextEntry(new ZipEntry(entryPath));
			// copyStream closes the file but leaves the zip open for the next entry.
			copyStream(new FileInputStream(file), zip);
			zip.closeEntry();
		}
	}

	/**
	 * Copies and closes the input; the output stays open.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[16 * 1024];
			int numRead;
			// The loop copies in 16 KiB chunks until read returns -1 at end of stream.
			while ((numRead = is.read(buffer)) > 0)
				os.write(buffer, 0, numRead);
		} finally {
			is.close();
		}
	}
}
