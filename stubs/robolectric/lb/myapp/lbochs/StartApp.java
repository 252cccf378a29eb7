/*
 * Launcher for the README's start command (not a test: it asserts nothing). It starts Lbochs in
 * Robolectric as the device's launcher would, waits for the setup and the emulator start, prints
 * what is on screen and writes a picture of the window to target/window.png.
 */
package lb.myapp.lbochs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.dialog.OptionsMenu;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Lbochs app = AppDriver.start();
		System.out.println("Emulator started: " + app.started + ", config " + app.configFile);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog)
				System.out.println("Dialog: " + shadowOf((AlertDialog) d).getTitle() + " | "
						+ shadowOf((AlertDialog) d).getMessage());
		View root = app.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/window.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		app.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.print("Options menu:");
		for (OptionsMenu.MenuItemImpl item : app.optionsMenu.items)
			System.out.print(" [" + item.title + "]");
		System.out.println();
		View menu = app.optionsMenu.dialog.getWindow().getDecorView();
		Bitmap m = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
		menu.draw(new Canvas(m));
		try (FileOutputStream o = new FileOutputStream("target/menu.png")) {
			m.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
