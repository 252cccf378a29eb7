/*
 * Robolectric tests that step through the Configuration menu pages as a user would. Each test taps
 * menu rows, picks list rows, types values or moves sliders, then compares the config file's
 * lines, with spaces removed, against the expected text. The edit helper rewrites the file by
 * regex between steps to stand for hand-made changes. Some tests also check EmulatorEngine.params,
 * the app's settings or the menu page's check and enabled marks.
 */
package lb.myapp.lbochs;

import static lb.myapp.lbochs.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import app.dialog.FilePickerDialog;
import app.dialog.OptionsMenu;

import java.nio.file.Files;
import java.nio.file.Paths;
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
public class ConfigPagesTest {
	static String cfg(Lbochs app) throws Exception { return new String(Files.readAllBytes(Paths.get(app.configFile))); }
	/**
	 * Rewrites the config file by regex, as if the user had edited it by hand.
	 */
	static void edit(Lbochs app, String regex, String to) throws Exception { Files.write(Paths.get(app.configFile), cfg(app).replaceAll(regex, to).getBytes()); }
	/** The config line of this key ("" if none), spaces dropped. */
	static String line(Lbochs app, String key) throws Exception {
		// Matches the key followed by a colon, then drops spaces, so "cpu: count=1" compares as
		// "cpu:count=1".
		for (String l : cfg(app).split("\n")) if (l.startsWith(key + ":")) return l.replace(" ", "");
		return "";
	}
	static AlertDialog dlg() { return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(); }
	static void go(Lbochs app, String... path) { openMenu(app); for (String p : path) choose(app, p); }
	static String label(Object o) { return o instanceof FilePickerDialog.FileEntry ? ((FilePickerDialog.FileEntry) o).name : String.valueOf(o); }
	/** Taps the row with this text in the dialog's list. */
	static void pick(AlertDialog d, String text) {
		ListView l = d.getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (label(l.getAdapter().getItem(i)).equals(text)) { l.performItemClick(l.getAdapter().getView(i, null, l), i, i); idle(); return; }
		fail("no " + text + " in " + d);
	}
	static void pick(String text) { pick(dlg(), text); }
	/** The rows shown checked, as the user sees them. */
	static String checked(AlertDialog d) {
		ListView l = d.getListView(); String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			// Counts a row as checked from the list's own state or from its CheckedTextView, so
			// both single-choice and checked-text rows are covered.
			if (l.isItemChecked(i) || v instanceof CheckedTextView && ((CheckedTextView) v).isChecked()) s += "[" + label(l.getAdapter().getItem(i)) + "]";
		}
		return s;
	}
	static void ok(AlertDialog d) { d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(); }
	static void type(String text) { ((EditText) shadowOf(dlg()).getView()).setText(text); ok(dlg()); }
	static String text() { return ((EditText) shadowOf(dlg()).getView()).getText() + ""; }
	static void bars(View v, List<SeekBar> out) {
		if (v instanceof SeekBar) out.add((SeekBar) v);
		// Depth-first, so bar(n) is the n-th SeekBar in view-tree order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) bars(((ViewGroup) v).getChildAt(i), out);
	}
	static SeekBar bar(int n) { List<SeekBar> l = new ArrayList<>(); bars(shadowOf(dlg()).getView(), l); return l.get(n); }
	/** Moves the n-th slider of the latest dialog with the arrow keys. */
	static SeekBar slide(int n, int steps) {
		SeekBar b = bar(n);
		int code = steps > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		// Each arrow-key press moves the bar by one step.
		for (int i = 0; i < Math.abs(steps); i++) b.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		return b;
	}
	/** Titles of the open menu page, with +/- for checkable rows and x for disabled ones. */
	static String page(Lbochs app) {
		String s = "";
		for (OptionsMenu.MenuItemImpl it : app.optionsMenu.items)
			s += "[" + it.title + (it.checkable ? it.checked ? "+" : "-" : "") + (it.enabled ? "" : "x") + "]";
		return s;
	}

	@Test
	public void cpuIpsAndRam() throws Exception {
		Lbochs app = start();
		go(app, "Settings", "Configuration");
		choose(app, "CPU IPS");
		// The default of 50M is shown in MIPS.
		assertEquals("50", text());
		type("120");
		assertEquals("cpu:count=1,ips=120M,model=p4_willamette", line(app, "cpu"));
		// the M/K suffix: the dialog shows whole MIPS
		edit(app, "ips=120M", "ips=4000000");
		choose(app, "CPU IPS");
		assertEquals("4", text());
		edit(app, "ips=4000000", "ips=500K");
		choose(app, "CPU IPS");
		assertEquals("0", text());
		dlg().dismiss();

		choose(app, "RAM");
		// Guest moves four steps up and host two, giving 1024 and 256.
		slide(0, 4); slide(1, 2); ok(dlg());
		assertEquals("memory:guest=1024,host=256", line(app, "memory"));
		choose(app, "RAM");
		assertEquals(2, bar(1).getProgress());
		// host above guest is brought down to guest
		assertEquals(1, slide(0, -3).getProgress());
		ok(dlg());
		assertEquals("memory:guest=128,host=128", line(app, "memory"));
	}

	@Test
	public void clockSyncAndBootTime() throws Exception {
		Lbochs app = start();
		go(app, "Settings", "Configuration", "Clock Sync");
		pick("slowdown");
		assertEquals("clock:sync=slowdown,time0=local", line(app, "clock"));
		choose(app, "Clock Sync");
		assertEquals("[slowdown]", checked(dlg()));
		dlg().dismiss();

		// "..." opens the next page of the same menu.
		choose(app, "...");
		choose(app, "Boot Date/Time");
		pick("utc");
		assertEquals("clock:sync=slowdown,time0=\"utc\"", line(app, "clock"));
		choose(app, "Boot Date/Time");
		assertEquals("[utc]", checked(dlg()));
		// A custom boot time takes a date dialog and then a time dialog, and is saved as a quoted
		// date string.
		pick("CUSTOM (...)");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2024, 0, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(0, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
		assertTrue(cfg(app).contains("time0=\"Mon Jan 01 00:30:00 2024\""));
		choose(app, "Boot Date/Time");
		assertEquals("[Mon Jan 01 00:30:00 2024]", checked(dlg()));
	}

	@Test
	public void cpuAndBiosPages() throws Exception {
		Lbochs app = start();
		go(app, "Settings", "Configuration", "PC Hardware", "CPU");
		choose(app, "CPU Model");
		pick("Core Duo T2400");
		choose(app, "Quantum");
		slide(0, 1); ok(dlg());
		// Picking the model also rewrites count. A quantum step of one adds quantum=24.
		assertEquals("cpu:count=1:2:1,quantum=24,ips=50M,model=core_duo_t2400_yonah", line(app, "cpu"));
		choose(app, "Quantum");
		// Moving back one step removes the quantum key from the line again.
		slide(0, -1); ok(dlg());
		choose(app, "Limit CPUID=2");
		choose(app, "MWAIT is NOP");
		assertEquals("cpu:count=1:2:1,ips=50M,model=core_duo_t2400_yonah,cpuid_limit_winnt=1,mwait_is_nop=1", line(app, "cpu"));
		back(app);
		choose(app, "CPU");
		assertEquals("[CPU Level][CPU Model][Quantum][Limit CPUID=2+][MWAIT is NOP+]", page(app));
		choose(app, "CPU Level");
		pick("586");
		// CPU Level is stored in the app settings, not the config, and it rewrites the pci line.
		assertEquals("586", app.settings.properties.getProperty("cpu"));
		assertEquals("pci:enabled=1,chipset=i430fx,slot1=cirrus,slot2=ne2k", line(app, "pci"));

		back(app);
		choose(app, "BIOS");
		choose(app, "BIOS");
		pick("SEABIOS 1.13.0");
		assertEquals("romimage:file=$BXSHARE/bios/bios.bin-1.13.0", line(app, "romimage"));
		choose(app, "BIOS (Video)");
		pick("VGA");
		assertEquals("vgaromimage:file=$BXSHARE/bios/VGABIOS-elpin-2.40", line(app, "vgaromimage"));
		choose(app, "BIOS (Video)");
		assertEquals("[VGA]", checked(dlg()));
		// CUSTOM opens a file list, and the chosen file name is written as is.
		pick("CUSTOM (...)");
		pick("FREEDOS.FD");
		assertEquals("vgaromimage:file=FREEDOS.FD", line(app, "vgaromimage"));
		choose(app, "Fast Boot");
		// Fast Boot adds a quoted options value to the romimage line.
		assertEquals("romimage:file=$BXSHARE/bios/bios.bin-1.13.0,options=\"fastboot\"", line(app, "romimage"));
		back(app);
		choose(app, "BIOS");
		assertEquals("[BIOS][BIOS (Video)][Fast Boot+]", page(app));
		back(app);
		choose(app, "CPU");
		// a vga line without extension: the USB plugin flag is still dropped
		edit(app, "extension=cirrus, ", "");
		choose(app, "CPU Level");
		pick("486");
		// Dropping to 486 moves ne2k to the ISA bus.
		assertTrue(line(app, "ne2k").contains("type=isa"));
		assertFalse(line(app, "plugin_ctrl").contains("usb_uhci"));
	}

	@Test
	public void videoPage() throws Exception {
		Lbochs app = start();
		go(app, "Settings", "Configuration", "PC Hardware", "Video");
		choose(app, "Video Card");
		pick("VESA VBE");
		assertEquals("vga:extension=vbe,update_freq=10,realtime=1", line(app, "vga"));
		// VESA VBE also switches the video ROM.
		assertEquals("vgaromimage:file=$BXSHARE/bios/VGABIOS-lgpl-latest", line(app, "vgaromimage"));
		// Cirrus takes the SeaBIOS variant of its ROM with the SeaBIOS 1.13.0 system BIOS
		edit(app, "BIOS-bochs-latest", "bios.bin-1.13.0");
		choose(app, "Video Card");
		assertEquals("[VESA VBE]", checked(dlg()));
		pick("Cirrus CL5446");
		assertEquals("vgaromimage:file=$BXSHARE/bios/vgabios-cirrus.bin-1.13.0", line(app, "vgaromimage"));
		choose(app, "Video Card");
		pick("Voodoo Banshee");
		assertEquals("voodoo:enabled=1,model=banshee", line(app, "voodoo"));
		// With Banshee, the PCI Connected and Voodoo rows show checked but disabled.
		assertTrue(page(app).endsWith("[PCI Connected+x][Voodoo 3D Accel.+x]"));
		choose(app, "Video Card");
		pick("VGA Simple");
		// VGA Simple removes the voodoo line entirely.
		assertEquals("", line(app, "voodoo"));
		choose(app, "Voodoo 3D Accel.");
		choose(app, "Voodoo Model");
		pick("voodoo2");
		assertEquals("voodoo:enabled=1,model=voodoo2", line(app, "voodoo"));
		choose(app, "PCI Connected");
		choose(app, "Vga Freq Realtime");
		choose(app, "Vga Update Freq");
		slide(0, 5); ok(dlg());
		// The slider moves the value from 10 to 25 with five steps, 3 each. The new value reaches
		// the running engine's params as well as the file.
		assertEquals(25, EmulatorEngine.params.get("display.vga_update_frequency"));
		assertEquals("vga:extension=none,update_freq=25,realtime=0", line(app, "vga"));
		back(app);
		choose(app, "Video");
		assertEquals("[Video Card][Vga Update Freq][Vga Freq Realtime-][PCI Connected-][Voodoo 3D Accel.+][Voodoo Model]", page(app));
	}

	@Test
	public void soundAndNetworkPages() throws Exception {
		Lbochs app = start();
		// a comment line (no key) above pci: the card switch must still finish
		edit(app, "\npci:", "\n# PCI bus\npci:");
		go(app, "Settings", "Configuration", "PC Hardware", "Sound");
		choose(app, "Sound Card");
		pick("AudioPCI ES1370");
		assertEquals("es1370:enabled=1,wavemode=1,dmatimer=1000K", line(app, "es1370"));
		choose(app, "Sound Card");
		assertEquals("[AudioPCI ES1370]", checked(dlg()));
		pick("Sound Blaster 16");
		// Switching cards removes the old card's line and writes the new one.
		assertEquals("", line(app, "es1370"));
		assertEquals("sb16:enabled=1,wavemode=1,dmatimer=1000K", line(app, "sb16"));
		choose(app, "DMA Timer");
		slide(0, -2); ok(dlg());
		// 1000K minus two steps gives 800K, so each step is 100K. The engine gets the value in
		// plain units.
		assertEquals(800000, EmulatorEngine.params.get("sound.sb16.dmatimer"));
		assertEquals("sb16:enabled=1,wavemode=1,dmatimer=800K", line(app, "sb16"));
		choose(app, "Speaker Enabled");
		choose(app, "Force Audio Sync");
		// Turning the speaker off writes speaker=0 into plugin_ctrl. Force Audio Sync sets an
		// engine flag instead.
		assertTrue(line(app, "plugin_ctrl").contains("speaker=0"));
		assertTrue(EmulatorEngine.forceSyncAudio);
		back(app);
		choose(app, "Sound");
		assertEquals("[Sound Card][DMA Timer][Speaker Enabled-][Force Audio Sync+]", page(app));

		back(app);
		choose(app, "Network");
		choose(app, "Network Card");
		pick("E1000 (PCI)");
		choose(app, "Host Network (internet)");
		// Host networking is written to the e1000 line as ethmod=vnet.
		assertEquals("e1000:enabled=1,card=0,mac=b0:c5:28:00:00:00,ethmod=vnet", line(app, "e1000"));
		back(app);
		choose(app, "Network");
		assertEquals("[Network Card][Host Network (internet)-]", page(app));
	}

	@Test
	public void inputPage() throws Exception {
		Lbochs app = start();
		go(app, "Settings", "Configuration", "PC Hardware", "...", "Mouse Type");
		// The title gains " (USB)" only after the edit below adds a USB mouse.
		assertEquals("Mouse Type", shadowOf(dlg()).getTitle());
		assertEquals("[PS/2]", checked(dlg()));
		pick("PS/2 Wheel");
		assertEquals("mouse:enabled=0,type=imps2", line(app, "mouse"));
		// serial types come with the serial plugin, "(USB)" with a USB mouse
		edit(app, "serial=0, usb_uhci=0", "serial=1, usb_uhci=1\nusb_uhci: enabled=1, port1=mouse");
		choose(app, "Mouse Type");
		assertEquals("Mouse Type (USB)", shadowOf(dlg()).getTitle());
		assertEquals("[PS/2 Wheel]", checked(dlg()));
		pick("Serial Wheel");
		assertEquals("mouse:enabled=0,type=serial_wheel", line(app, "mouse"));
		// A serial mouse type also writes a com1 line in mouse mode.
		assertEquals("com1:enabled=1,mode=mouse", line(app, "com1"));

		choose(app, "Keyboard Params");
		pick("Serial Delay = 250");
		type("2000");
		// The out-of-range value is refused with a toast, and the file keeps 250.
		assertEquals("Value must be >=5 and <=1000", ShadowToast.getTextOfLatestToast());
		assertTrue(line(app, "keyboard").contains("serial_delay=250"));
		type("500");
		assertEquals(500, EmulatorEngine.params.get("keyboard_mouse.keyboard.serial_delay"));
		assertTrue(line(app, "keyboard").contains("serial_delay=500,"));
		pick("Paste Delay = 100000");
		type("0");
		assertEquals(100000, EmulatorEngine.params.get("keyboard_mouse.keyboard.paste_delay"));
		// After typing 0, the engine keeps 100000 and the key disappears from the keyboard line.
		assertFalse(line(app, "keyboard").contains("paste_delay"));
	}
}
