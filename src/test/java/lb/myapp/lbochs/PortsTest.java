/*
 * Checks the Ports configuration pages: enabling serial, parallel and USB ports through nested
 * dialogs, and the config lines each choice writes. These include the plugin_ctrl flags and the
 * per-port option strings. Each test starts the app, walks to a page by titles and drives dialogs
 * with helpers from AppDriver and ConfigPagesTest. shown() finds an open dialog by its title when
 * the newest dialog is not the one wanted.
 */
package lb.myapp.lbochs;

import static lb.myapp.lbochs.AppDriver.*;
import static lb.myapp.lbochs.ConfigPagesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PortsTest {
	/** The open dialog with this title. */
	static AlertDialog shown(String title) {
		// Scans every dialog shown so far, not only the latest, so it can reach one left beneath a
		// closed dialog. It skips dismissed and non-alert dialogs and returns null when no open
		// dialog has a matching title.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
		return null;
	}

	@Test
	public void serialPortsEnableEditAndDisable() throws Exception {
		Lbochs app = start();
		go(app, "Settings", "Configuration", "PC Hardware", "Ports", "Serial Ports");
		// Enabling serial is expected to set serial=1 in plugin_ctrl and to write all four com
		// lines, disabled, just before the mouse line.
		pick("ENABLED");
		assertTrue(line(app, "plugin_ctrl").contains("serial=1"));
		assertTrue(cfg(app).contains("com1:enabled=0\ncom2:enabled=0\ncom3:enabled=0\ncom4:enabled=0\nmouse:"));
		AlertDialog ports = dlg();
		assertEquals("[ENABLED]", checked(ports));
		// Choosing com2 opens its options, where mode is set to file and dev is typed as ser.txt.
		// The com2 line is checked only after both OK presses, first for the com2 dialog and then
		// for the ports list.
		pick(ports, "com2");
		pick("mode = ");
		pick("file");
		pick("dev = ");
		type("ser.txt");
		ok(dlg());
		ok(ports);
		assertEquals("com2:enabled=1,mode=file,dev=ser.txt", line(app, "com2"));
		choose(app, "Serial Ports");
		assertEquals("[ENABLED][com2]", checked(dlg()));
		// Disabling again is expected to set serial=0 and remove every com line, while the mouse
		// line that followed them stays.
		pick("ENABLED");
		assertTrue(line(app, "plugin_ctrl").contains("serial=0"));
		assertFalse(cfg(app).contains("com"));
		assertEquals("mouse:enabled=0,type=ps2", line(app, "mouse"));
		assertEquals("", checked(dlg()));
	}

	@Test
	public void parallelPortsWithoutPluginLineAndUnmapped() throws Exception {
		Lbochs app = start();
		// no plugin_ctrl line: enabling creates it, with no leading comma
		edit(app, "plugin_ctrl:[^\n]*\n", "");
		go(app, "Settings", "Configuration", "PC Hardware", "Ports", "Parallel Ports");
		pick("ENABLED");
		assertEquals("plugin_ctrl:parallel=1", line(app, "plugin_ctrl"));
		AlertDialog ports = dlg();
		assertEquals("[ENABLED]", checked(ports));
		pick(ports, "parport1");
		pick("file = ");
		type("lpt.txt");
		ok(dlg());
		ok(ports);
		assertEquals("parport1:enabled=1,file=lpt.txt", line(app, "parport1"));
		choose(app, "Parallel Ports");
		assertEquals("[ENABLED][parport1]", checked(dlg()));
		pick("ENABLED");
		assertEquals("plugin_ctrl:parallel=0", line(app, "plugin_ctrl"));
		// Disabling removes both parallel port lines, so their concatenation is empty.
		assertEquals("", line(app, "parport1") + line(app, "parport2"));
		dlg().dismiss();

		// Unmapped is a single toggle on the Ports page that appends unmapped=1 after the existing
		// plugin_ctrl flags. Leaving and re-entering the page shows it marked with a trailing +.
		choose(app, "Unmapped (APM shutdown, ...)");
		assertEquals("plugin_ctrl:parallel=0,unmapped=1", line(app, "plugin_ctrl"));
		back(app);
		choose(app, "Ports");
		assertTrue(page(app).endsWith("[Unmapped (APM shutdown, ...)+]"));
		choose(app, "Unmapped (APM shutdown, ...)");
		assertEquals("plugin_ctrl:parallel=0", line(app, "plugin_ctrl"));
	}

	@Test
	public void usbPortDevices() throws Exception {
		Lbochs app = start();
		go(app, "Settings", "Configuration", "PC Hardware", "Ports", "USB Ports");
		pick("ENABLED");
		AlertDialog ports = dlg();
		assertEquals("[ENABLED][usb_uhci]", checked(ports));
		// usb_uhci is picked twice; only after the second pick is the USB port dialog taken.
		pick(ports, "usb_uhci");
		pick(ports, "usb_uhci");
		AlertDialog usb = dlg();
		pick(usb, "port1 = ");
		pick("disk");
		// The disk dialog is taken as the latest dialog of any kind and driven by view ids; its
		// search button lists files to pick from.
		Dialog hd = ShadowDialog.getLatestDialog();
		hd.findViewById(R.id.hdDialogSearch).performClick(); idle();
		pick("LBOCHS.HD");
		hd.findViewById(R.id.hdFlat).performClick();
		// a path typed over the picked one is what is stored
		((EditText) hd.findViewById(R.id.hdPath)).setText("FREEDOS.FD");
		hd.findViewById(R.id.dialogOk).performClick(); idle();
		usb = dlg();
		pick(usb, "port2 = ");
		pick("cdrom");
		Dialog cd = ShadowDialog.getLatestDialog();
		cd.findViewById(R.id.cdromDialogSearch).performClick(); idle();
		pick("CDROM.ISO");
		cd.findViewById(R.id.dialogOk).performClick(); idle();
		ok(dlg());
		ok(ports);
		// Expected format: disk:flat:<path> for a flat disk and cdrom:<path> for a CD-ROM, both
		// after enabled=1.
		assertEquals("usb_uhci:enabled=1,port1=disk:flat:FREEDOS.FD,port2=cdrom:CDROM.ISO", line(app, "usb_uhci"));

		choose(app, "USB Ports");
		ports = dlg();
		pick(ports, "usb_uhci");
		pick(ports, "usb_uhci");
		usb = dlg();
		pick(usb, "port2 = cdrom:CDROM.ISO");
		pick("cdrom");
		cd = ShadowDialog.getLatestDialog();
		// the CD-ROM dialog reads back the path it wrote; Clear Path leaves nothing to save
		assertEquals("CDROM.ISO", ((EditText) cd.findViewById(R.id.cdromPath)).getText().toString());
		cd.findViewById(R.id.cdromDialogClearPath).performClick();
		cd.findViewById(R.id.dialogOk).performClick(); idle();
		// With the path cleared, OK is expected to show a message dialog and leave the CD-ROM
		// dialog open. After the message is dismissed, a new path is typed and OK succeeds.
		assertEquals("File name is null", shadowOf(dlg()).getMessage());
		assertTrue(cd.isShowing());
		dlg().dismiss();
		((EditText) cd.findViewById(R.id.cdromPath)).setText("FREEDOS.FD");
		cd.findViewById(R.id.dialogOk).performClick(); idle();

		// the disk dialog reads back the flat format it wrote
		pick(dlg(), "port1 = disk:flat:FREEDOS.FD");
		pick("disk");
		hd = ShadowDialog.getLatestDialog();
		assertEquals(R.id.hdFlat, ((RadioGroup) hd.findViewById(R.id.hdType)).getCheckedRadioButtonId());
		// The disk dialog is dismissed without changes, so the USB dialog is found again by title
		// rather than as the latest dialog.
		hd.dismiss(); idle();
		usb = shown("usb_uhci");
		pick(usb, "port1 = disk:flat:FREEDOS.FD");
		pick("disk vvfat");
		Dialog dir = ShadowDialog.getLatestDialog();
		dir.findViewById(R.id.dirDialogSearch).performClick(); idle();
		pick("DISKFAT");
		ok(dlg());
		// Creates the shared directory under external files, so the relative name typed next
		// points at an existing folder.
		new File(app.getExternalFilesDir(null), "shared").mkdir();
		((EditText) dir.findViewById(R.id.dirPath)).setText("shared");
		dir.findViewById(R.id.dialogOk).performClick(); idle();
		usb = dlg();
		pick(usb, "port2 = cdrom:FREEDOS.FD");
		pick("printer");
		ok(dlg());
		ok(ports);
		// Final expectation: port1 is a vvfat directory disk and port2 a printer writing to
		// lbochs_printdata.bin, with options1=size:2G added to the line.
		assertEquals("usb_uhci:enabled=1,port1=disk:vvfat:shared,port2=printer:lbochs_printdata.bin,options1=size:2G", line(app, "usb_uhci"));
	}
}
