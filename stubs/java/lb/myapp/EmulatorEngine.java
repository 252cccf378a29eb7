/*
 * Stand-in for the native x86 PC emulator engine (the liblbochs<cpu>.so that JavaInterfaceLbochs,
 * JavaInterface and SDLActivityExtItf talk to), which can't be had. It does the engine's part on
 * small inputs: reads the config file's device lines into the runtime parameter table, keeps the
 * media the drives hold, receives keys and keeps the lock-key state, saves and restores
 * checkpoints, creates and converts disk images like bximage and writes screenshots. It sends the
 * app the messages 101 (started), 102 (screenshot written), 110 (checkpoint saved), 111 and 112
 * (restore begun and done) through SDLActivity.sendCommand. It emulates no PC.
 */
package lb.myapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.libsdl.app.SDLActivity;

public class EmulatorEngine
{
	// Host settings, set by the app before and after the start; main() keeps them.
	public static volatile String workDir;
	public static volatile int zoomX, zoomY, repaints, mixerVolume;
	public static volatile boolean screenAR43, manageTouchMouseButtons, keyRepeatEnabled, forceSyncAudio, fullKeypad;

	// Emulation state, reset by each main().
	public static volatile boolean started, paused, statusBar, showIps, showIpsPerc;
	public static volatile boolean numLock, capsLock, scrollLock;
	public static volatile int softResets, hardResets;
	public static volatile String configFile, firstCdrom;
	/** Runtime parameters by name: Integer (num and enum), Boolean or String. */
	public static final Map<String, Object> params = new ConcurrentHashMap<String, Object>();
	/** The media parameters the drives use, as last applied by main() or updateRuntimeOptions(). */
	public static final Map<String, Object> drives = new ConcurrentHashMap<String, Object>();
	public static final Set<Integer> pressedKeys = new HashSet<Integer>();
	/** Key events the guest received, in order: "down <keycode>" or "up <keycode>". */
	public static final List<String> keyLog = new CopyOnWriteArrayList<String>();

	static final String CHECKPOINT = "state";
	static final String HEADER = "DISKIMAGE format=";
	static final List<String> IMG_MODES = Arrays.asList("flat", "growing", "vmware4", "vpc", "vbox");
	static final Map<String, Integer> FLOPPY_KEYS = new HashMap<String, Integer>();
	static final Map<String, Integer> USER_KEYS = new HashMap<String, Integer>();
	static {
		FLOPPY_KEYS.put("1_44", 12);
		FLOPPY_KEYS.put("2_88", 13);
		FLOPPY_KEYS.put("720k", 14);
		String[] names = { "alt", "bksl", "bksp", "ctrl", "del", "down", "end", "enter", "esc", "home", "ins",
				"left", "menu", "minus", "pgdwn", "pgup", "plus", "power", "print", "right", "scrlck", "shift",
				"space", "tab", "up", "win" };
		int[] codes = { KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_BACKSLASH, KeyEvent.KEYCODE_DEL,
				KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_MOVE_END, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_MOVE_HOME,
				KeyEvent.KEYCODE_INSERT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_MINUS,
				KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_NUMPAD_ADD,
				KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_SYSRQ, KeyEvent.KEYCODE_DPAD_RIGHT,
				KeyEvent.KEYCODE_SCROLL_LOCK, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_TAB,
				KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_META_LEFT };
		for ( int i = 0; i < names.length; i++ )
			USER_KEYS.put(names[i], codes[i]);
		for ( int i = 1; i <= 12; i++ )
			USER_KEYS.put("f" + i, KeyEvent.KEYCODE_F1 + i - 1);
	}

	/**
	 * Entry point, called on the SDL thread with "-q -f <config> [-r <checkpoint dir>]". Returns once
	 * the machine is set up and message 101 is sent; bad arguments or an unreadable config file
	 * return without starting.
	 */
	public static void main( String[] args )
	{
		synchronized ( EmulatorEngine.class ) {
			started = false;
			paused = false;
			statusBar = true;
			showIps = true;
			showIpsPerc = false;
			numLock = capsLock = scrollLock = false;
			softResets = hardResets = 0;
			configFile = firstCdrom = null;
			params.clear();
			drives.clear();
			pressedKeys.clear();
			keyLog.clear();
		}
		String restoreDir = null;
		for ( int i = 0; i < args.length; i++ ) {
			if ( args[i].equals("-q") )
				continue;
			if ( i + 1 < args.length && args[i].equals("-f") )
				configFile = args[++i];
			else if ( i + 1 < args.length && args[i].equals("-r") )
				restoreDir = args[++i];
			else
				return;
		}
		if ( configFile == null || !loadConfig(resolve(configFile)) )
			return;
		if ( restoreDir != null ) {
			SDLActivity.sendCommand(111, null);
			restore(resolve(restoreDir));
			SDLActivity.sendCommand(112, null);
		}
		synchronized ( EmulatorEngine.class ) {
			applyMedia();
			started = true;
		}
		SDLActivity.sendCommand(101, null);
	}

	static File resolve( String path )
	{
		File f = new File(path);
		return f.isAbsolute() || workDir == null ? f : new File(workDir, path);
	}

	/** Seeds the parameter table from the bochsrc lines ("key: a=b, c="d""). */
	static boolean loadConfig( File file )
	{
		String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch ( IOException e ) {
			return false;
		}
		params.put("floppy.0.path", "");
		params.put("floppy.0.type", 10);
		params.put("floppy.0.status", 0);
		params.put("floppy.0.readonly", false);
		params.put("keyboard_mouse.keyboard.serial_delay", 250);
		params.put("keyboard_mouse.keyboard.paste_delay", 100000);
		params.put("keyboard_mouse.keyboard.user_shortcut", "");
		params.put("display.vga_update_frequency", 5);
		params.put("sound.sb16.dmatimer", 1000000);
		Pattern ata = Pattern.compile("ata([0-3])-(master|slave)");
		for ( String line : text.split("\r?\n") ) {
			line = line.trim();
			int colon = line.indexOf(':');
			if ( line.startsWith("#") || colon <= 0 )
				continue;
			String key = line.substring(0, colon).trim();
			Map<String, String> opts = parseOptions(line.substring(colon + 1));
			Matcher m = ata.matcher(key);
			if ( key.equals("floppya") ) {
				for ( Map.Entry<String, String> e : opts.entrySet() ) {
					if ( FLOPPY_KEYS.containsKey(e.getKey()) ) {
						params.put("floppy.0.path", e.getValue());
						params.put("floppy.0.type", FLOPPY_KEYS.get(e.getKey()));
					}
				}
				params.put("floppy.0.status", status(opts.get("status"), (String)params.get("floppy.0.path")));
				params.put("floppy.0.readonly", "1".equals(opts.get("write_protected")));
			} else if ( m.matches() && "cdrom".equals(opts.get("type")) && firstCdrom == null ) {
				firstCdrom = "ata." + m.group(1) + "." + m.group(2);
				String path = opts.containsKey("path") ? opts.get("path") : "";
				params.put(firstCdrom + ".path", path);
				params.put(firstCdrom + ".status", status(opts.get("status"), path));
			} else if ( key.equals("keyboard") ) {
				params.put("keyboard_mouse.keyboard.serial_delay", size(opts.get("serial_delay"), 250));
				params.put("keyboard_mouse.keyboard.paste_delay", size(opts.get("paste_delay"), 100000));
				if ( opts.containsKey("user_shortcut") )
					params.put("keyboard_mouse.keyboard.user_shortcut", opts.get("user_shortcut"));
			} else if ( key.equals("vga") ) {
				params.put("display.vga_update_frequency", size(opts.get("update_freq"), 5));
			} else if ( key.equals("sb16") ) {
				params.put("sound.sb16.dmatimer", size(opts.get("dmatimer"), 1000000));
			} else if ( key.equals("display_library") ) {
				String options = opts.get("options");
				showIpsPerc = options != null && options.contains("ipsperc");
			}
		}
		return true;
	}

	/** Splits "a=b, c="d, e"" at the commas outside quotes; quotes are removed from the values. */
	static Map<String, String> parseOptions( String s )
	{
		Map<String, String> opts = new LinkedHashMap<String, String>();
		List<String> parts = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for ( char c : s.toCharArray() ) {
			if ( c == '"' )
				quoted = !quoted;
			if ( c == ',' && !quoted ) {
				parts.add(cur.toString());
				cur.setLength(0);
			} else
				cur.append(c);
		}
		parts.add(cur.toString());
		for ( String part : parts ) {
			int eq = part.indexOf('=');
			String name = (eq < 0 ? part : part.substring(0, eq)).trim();
			String value = eq < 0 ? "" : part.substring(eq + 1).trim();
			if ( value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"") )
				value = value.substring(1, value.length() - 1);
			if ( name.length() > 0 )
				opts.put(name, value);
		}
		return opts;
	}

	/** 0 ejected, 1 inserted; without a status a given path counts as inserted. */
	static int status( String status, String path )
	{
		if ( status != null )
			return status.equals("inserted") ? 1 : 0;
		return path != null && path.length() > 0 ? 1 : 0;
	}

	/** "1000K" = 1000000, "2M" = 2000000, plain digits as they are; anything else gives def. */
	static int size( String value, int def )
	{
		if ( value == null )
			return def;
		Matcher m = Pattern.compile("(\\d+)([KkMm]?)").matcher(value.trim());
		if ( !m.matches() )
			return def;
		long n = Long.parseLong(m.group(1));
		n *= m.group(2).isEmpty() ? 1 : m.group(2).equalsIgnoreCase("K") ? 1000 : 1000000;
		return n > Integer.MAX_VALUE ? def : (int)n;
	}

	/**
	 * The drives take the current media parameters. An inserted medium whose file is missing is
	 * ejected, as a drive that can't open its image does.
	 */
	static void applyMedia()
	{
		List<String> prefixes = new ArrayList<String>();
		prefixes.add("floppy.0");
		if ( firstCdrom != null )
			prefixes.add(firstCdrom);
		for ( String p : prefixes ) {
			Object path = params.get(p + ".path");
			if ( asInt(params.get(p + ".status")) == 1 && (path == null || path.toString().isEmpty() || !resolve(path.toString()).isFile()) )
				params.put(p + ".status", 0);
		}
		drives.clear();
		for ( Map.Entry<String, Object> e : params.entrySet() ) {
			for ( String p : prefixes ) {
				if ( e.getKey().startsWith(p + ".") )
					drives.put(e.getKey(), e.getValue());
			}
		}
	}

	static int asInt( Object v )
	{
		if ( v instanceof Integer )
			return (Integer)v;
		if ( v instanceof Boolean )
			return (Boolean)v ? 1 : 0;
		return v == null ? 0 : size(v.toString(), 0);
	}

	public static int getParamNum( String name )
	{
		return asInt(params.get(name));
	}

	public static int getParamEnum( String name )
	{
		return asInt(params.get(name));
	}

	public static boolean getParamBool( String name )
	{
		return asInt(params.get(name)) != 0;
	}

	public static String getParamString( String name )
	{
		Object v = params.get(name);
		return v == null ? null : v.toString();
	}

	public static void setParamNum( String name, int value )
	{
		params.put(name, value);
	}

	public static void setParamEnum( String name, int value )
	{
		params.put(name, value);
	}

	public static void setParamBool( String name, boolean value )
	{
		params.put(name, value);
	}

	public static void setParamString( String name, String value )
	{
		params.put(name, value == null ? "" : value);
	}

	public static String getFirstCdrom()
	{
		return firstCdrom;
	}

	public static void updateRuntimeOptions()
	{
		synchronized ( EmulatorEngine.class ) {
			applyMedia();
		}
	}

	public static synchronized void keyDown( int keyCode )
	{
		if ( !started )
			return;
		keyLog.add("down " + keyCode);
		// A held key repeats without toggling its lock again.
		if ( pressedKeys.add(keyCode) ) {
			if ( keyCode == KeyEvent.KEYCODE_NUM_LOCK )
				numLock = !numLock;
			else if ( keyCode == KeyEvent.KEYCODE_CAPS_LOCK )
				capsLock = !capsLock;
			else if ( keyCode == KeyEvent.KEYCODE_SCROLL_LOCK )
				scrollLock = !scrollLock;
		}
	}

	public static synchronized void keyUp( int keyCode )
	{
		if ( started && pressedKeys.remove(keyCode) )
			keyLog.add("up " + keyCode);
	}

	public static boolean getNumLock()
	{
		return numLock;
	}

	public static boolean getCapsLock()
	{
		return capsLock;
	}

	public static boolean getScrollLock()
	{
		return scrollLock;
	}

	/**
	 * Presses the keys of the user shortcut ("ctrl-alt-del") in order and releases them in reverse
	 * order. A sequence with an unknown key name is not sent.
	 */
	public static synchronized void sendUserKey()
	{
		String shortcut = getParamString("keyboard_mouse.keyboard.user_shortcut");
		if ( shortcut == null || shortcut.trim().isEmpty() )
			return;
		List<Integer> keys = new ArrayList<Integer>();
		for ( String name : shortcut.trim().toLowerCase().split("-") ) {
			Integer code = USER_KEYS.get(name);
			if ( code == null )
				return;
			keys.add(code);
		}
		for ( int code : keys )
			keyDown(code);
		for ( int i = keys.size() - 1; i >= 0; i-- )
			keyUp(keys.get(i));
	}

	/** Both resets release the keys; a hard reset also clears the lock keys. */
	public static synchronized void reset( boolean hard )
	{
		pressedKeys.clear();
		if ( hard ) {
			hardResets++;
			numLock = capsLock = scrollLock = false;
		} else
			softResets++;
	}

	public static void toggleScreen()
	{
		statusBar = !statusBar;
	}

	public static void toggleShowIps()
	{
		showIps = !showIps;
	}

	public static void toggleShowIpsPerc()
	{
		showIpsPerc = !showIpsPerc;
	}

	public static void setSdlMixerVolume( int volume )
	{
		mixerVolume = volume;
	}

	public static void setForceSyncAudio( boolean enabled )
	{
		forceSyncAudio = enabled;
	}

	public static void setDefaultKeypad( boolean full )
	{
		fullKeypad = full;
	}

	/** true keeps the machine running in the background, false pauses it. */
	public static void handlePause( boolean keepRunning )
	{
		paused = !keepRunning;
	}

	public static void handleResume()
	{
		paused = false;
	}

	/** Writes the parameter table and lock keys to "<dir>/state" on its own thread, then sends 110. */
	public static void saveSimState( final String dir )
	{
		final Properties state = new Properties();
		synchronized ( EmulatorEngine.class ) {
			for ( Map.Entry<String, Object> e : params.entrySet() ) {
				Object v = e.getValue();
				state.setProperty("param." + e.getKey(), (v instanceof Integer ? "i:" : v instanceof Boolean ? "b:" : "s:") + v);
			}
			state.setProperty("numLock", "" + numLock);
			state.setProperty("capsLock", "" + capsLock);
			state.setProperty("scrollLock", "" + scrollLock);
		}
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try ( OutputStream os = new FileOutputStream(new File(resolve(dir), CHECKPOINT)) ) {
					state.store(os, "checkpoint");
				} catch ( IOException e ) {
				}
				SDLActivity.sendCommand(110, null);
			}
		}, "SaveSimState").start();
	}

	/** Takes the parameter table and lock keys from "<dir>/state"; without one nothing changes. */
	static void restore( File dir )
	{
		Properties state = new Properties();
		try ( InputStream is = new FileInputStream(new File(dir, CHECKPOINT)) ) {
			state.load(is);
		} catch ( IOException e ) {
			return;
		}
		synchronized ( EmulatorEngine.class ) {
			for ( String name : state.stringPropertyNames() ) {
				String v = state.getProperty(name);
				if ( !name.startsWith("param.") || v.length() < 2 )
					continue;
				String value = v.substring(2);
				try {
					params.put(name.substring(6), v.startsWith("i:") ? (Object)Integer.valueOf(value)
							: v.startsWith("b:") ? (Object)Boolean.valueOf(value) : value);
				} catch ( NumberFormatException e ) {
				}
			}
			numLock = Boolean.parseBoolean(state.getProperty("numLock"));
			capsLock = Boolean.parseBoolean(state.getProperty("capsLock"));
			scrollLock = Boolean.parseBoolean(state.getProperty("scrollLock"));
		}
	}

	public static void repaintScreen()
	{
		repaints++;
		View surface = SDLActivity.getSurface();
		if ( surface != null )
			surface.postInvalidate();
	}

	/**
	 * Draws the screen into a 24-bit BMP at "<external files>/<app name, whitespace runs as _>.bmp",
	 * then sends 102. The app name is the launching intent's "appName", else the app's label.
	 */
	public static void takeScreenshot()
	{
		SDLActivity activity = SDLActivity.mSingleton;
		View surface = SDLActivity.getSurface();
		if ( activity == null || surface == null )
			return;
		int w = Math.max(1, surface.getWidth()), h = Math.max(1, surface.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		surface.draw(new Canvas(bitmap));
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int rowSize = (w * 3 + 3) & ~3;
		ByteBuffer bmp = ByteBuffer.allocate(54 + rowSize * h).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte)'B').put((byte)'M').putInt(bmp.capacity()).putInt(0).putInt(54);
		bmp.putInt(40).putInt(w).putInt(h).putShort((short)1).putShort((short)24).putInt(0)
				.putInt(rowSize * h).putInt(2835).putInt(2835).putInt(0).putInt(0);
		// Rows go bottom-up, each pixel as blue, green, red, each row padded to 4 bytes.
		for ( int y = h - 1; y >= 0; y-- ) {
			for ( int x = 0; x < w; x++ ) {
				int p = pixels[y * w + x];
				bmp.put((byte)p).put((byte)(p >> 8)).put((byte)(p >> 16));
			}
			bmp.position(bmp.position() + rowSize - w * 3);
		}
		String name = activity.getIntent() == null ? null : activity.getIntent().getStringExtra("appName");
		if ( name == null )
			name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		File out = new File(activity.getExternalFilesDir(null), name.replaceAll("\\s+", "_") + ".bmp");
		try ( OutputStream os = new FileOutputStream(out) ) {
			os.write(bmp.array());
		} catch ( IOException e ) {
			return;
		}
		SDLActivity.sendCommand(102, out.getAbsolutePath());
	}

	/**
	 * bximage: "-func=create" with "-fd=720k|1.44M|2.88M" or "-hd=<n>M|G" (and "-imgmode=") and one
	 * path; "-func=convert -imgmode=<mode>" with source and target. Flat images are raw; the other
	 * modes are a header line naming the format and the virtual size, followed by the data up to
	 * its last non-zero byte. Returns 0 on success, 1 on bad arguments, a missing source or an
	 * existing target.
	 */
	public static int bximage( String[] argv )
	{
		if ( argv == null || argv.length == 0 || !"bximage".equals(argv[0]) )
			return 1;
		String func = null, fd = null, hd = null, mode = null;
		List<String> files = new ArrayList<String>();
		for ( int i = 1; i < argv.length; i++ ) {
			String a = argv[i];
			if ( a.equals("-q") )
				continue;
			if ( a.startsWith("-func=") )
				func = a.substring(6);
			else if ( a.startsWith("-fd=") )
				fd = a.substring(4);
			else if ( a.startsWith("-hd=") )
				hd = a.substring(4);
			else if ( a.startsWith("-imgmode=") )
				mode = a.substring(9);
			else if ( a.startsWith("-") )
				return 1;
			else
				files.add(a);
		}
		if ( "create".equals(func) && files.size() == 1 && (fd == null) != (hd == null) ) {
			long size = fd != null ? floppyBytes(fd) : diskBytes(hd);
			if ( mode == null )
				mode = "flat";
			// Floppy images are always flat.
			if ( size <= 0 || !IMG_MODES.contains(mode) || fd != null && !mode.equals("flat") )
				return 1;
			return writeImage(resolve(files.get(0)), null, mode, size);
		}
		if ( "convert".equals(func) && files.size() == 2 && fd == null && hd == null && IMG_MODES.contains(mode) ) {
			File src = resolve(files.get(0));
			return src.isFile() ? writeImage(resolve(files.get(1)), src, mode, 0) : 1;
		}
		return 1;
	}

	static long floppyBytes( String type )
	{
		switch ( type.toLowerCase() ) {
		case "720k":
			return 737280;
		case "1.44m":
			return 1474560;
		case "2.88m":
			return 2949120;
		default:
			return 0;
		}
	}

	static long diskBytes( String size )
	{
		Matcher m = Pattern.compile("(\\d{1,9})([MmGg])").matcher(size);
		if ( !m.matches() )
			return 0;
		return Long.parseLong(m.group(1)) << (m.group(2).equalsIgnoreCase("G") ? 30 : 20);
	}

	/** {header length, virtual size} of a header-form image, or null for a raw (flat) file. */
	static long[] imageHeader( RandomAccessFile f ) throws IOException
	{
		byte[] b = new byte[128];
		f.seek(0);
		int n = Math.max(0, f.read(b));
		String s = new String(b, 0, n, StandardCharsets.US_ASCII);
		int end = s.indexOf('\n');
		Matcher m = Pattern.compile(Pattern.quote(HEADER) + "\\w+ size=(\\d+)").matcher(end < 0 ? "" : s.substring(0, end));
		return m.matches() ? new long[] { end + 1, Long.parseLong(m.group(1)) } : null;
	}

	/** Creates target (never over an existing file) as an empty image of size bytes or from src. */
	static int writeImage( File target, File src, String mode, long size )
	{
		try {
			if ( !target.createNewFile() )
				return 1;
		} catch ( IOException e ) {
			return 1;
		}
		try ( RandomAccessFile out = new RandomAccessFile(target, "rw");
				RandomAccessFile in = src == null ? null : new RandomAccessFile(src, "r") ) {
			long dataStart = 0;
			if ( in != null ) {
				long[] header = imageHeader(in);
				dataStart = header == null ? 0 : header[0];
				size = header == null ? in.length() : header[1];
			}
			long base = 0;
			if ( !mode.equals("flat") ) {
				byte[] header = (HEADER + mode + " size=" + size + "\n").getBytes(StandardCharsets.US_ASCII);
				out.write(header);
				base = header.length;
			}
			long used = 0;
			if ( in != null ) {
				byte[] buf = new byte[65536];
				long done = 0;
				int n;
				in.seek(dataStart);
				while ( done < size && (n = in.read(buf, 0, (int)Math.min(buf.length, size - done))) > 0 ) {
					out.write(buf, 0, n);
					for ( int i = n - 1; i >= 0; i-- ) {
						if ( buf[i] != 0 ) {
							used = done + i + 1;
							break;
						}
					}
					done += n;
				}
			}
			out.setLength(mode.equals("flat") ? size : base + used);
			return 0;
		} catch ( IOException e ) {
			target.delete();
			return 1;
		}
	}
}
