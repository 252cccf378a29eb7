/*
 * Main activity of an emulator front end that runs a native PC emulator through SDL. It edits the
 * emulator's .bxrc configuration through BochsConfig and changes live emulator parameters through
 * JavaInterfaceLbochs. onCreate reads the version, the shortcut extras and the device memory, then
 * hands over to the base class. onSetupComplete then chooses the config file, loads stored
 * preferences, clamps RAM, checks disk images and prepares the keyboard overlay, while
 * loadInitialData unpacks assets on install or upgrade. The options menu is a tree of pages kept
 * as boolean flags: onItemChosen sets a page flag and asks for a reload, and shouldShow builds the
 * page whose flag is set. Lifecycle methods start and stop a keep-alive service and pause or
 * resume the native side.
 */
package lb.myapp.lbochs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.AssetExtractor;
import app.dialog.ChoiceDialog;
import app.dialog.ColoredChoiceDialog;
import app.dialog.DateTimePickerListener;
import app.dialog.DelayedFinishOnClickListener;
import app.dialog.DismissOnClickListener;
import app.dialog.FilePickerDialog;
import app.dialog.FinishOnClickListener;
import app.dialog.InputDialogBuilder;
import app.dialog.KeyValueDialog;
import app.dialog.MainActivity;
import app.dialog.MultiChoiceDialog;
import app.dialog.OptionsMenu;
import app.dialog.OptionsMenu.MenuItemImpl;
import app.dialog.ParameterFile;
import app.dialog.SeekBarDialog;
import app.dialog.SingleChoiceDialog;
import app.dialog.ValuePickerDialog;

import app.device.BochsConfig;
import app.device.CdromDialog;
import app.device.ConvertHdDialog;
import app.device.CreateFloppyDialog;
import app.device.CreateHdDialog;
import app.device.DiskConfig;
import app.device.FloppyConfig;
import app.device.HardDiskConfig;
import app.device.ShortcutCreator;
import app.device.BootTimeListener;
import app.device.VideoExtensionOptions;

import keyboard.KeyboardShowTask;
import keyboard.PcKeyboardController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lb.myapp.JavaInterface;
import lb.myapp.SDLActivityExtItf;
import lb.myapp.ValidityItf;

import org.libsdl.app.SDLActivity;

public class Lbochs extends MainActivity {

	/**
	 * Cached large icon that getShortcutIcon builds on first use. Once it is non-null, every later
	 * call returns the same bitmap.
	 */
	public Bitmap shortcutIcon;
	/**
	 * Path of lbochs.bxrc in the app's external files directory. It is the fallback when
	 * config.cfg is empty or missing, or when the chosen file does not exist.
	 */
	public String defaultConfigFile;
	/**
	 * True only when the activity is created without saved state from an intent whose "shortcut"
	 * extra is true. It makes getCpu, getConfigFile, getAppName, addCpuOptions and
	 * getSettingsFileName prefer intent extras.
	 */
	public boolean shortcutLaunch;
	/**
	 * Created in onCreate. Its first-install, major-change and update answers decide firstRun,
	 * installSamples and shouldResetSettings.
	 */
	public AssetExtractor installer;
	/**
	 * Set by needsInitialSetup on a first install or a major change. loadInitialData then copies
	 * the internal assets and records the default config path.
	 */
	public boolean firstRun = false;
	/**
	 * Wrapper over the active .bxrc file. onCreate builds it for the default path, and
	 * onSetupComplete rebuilds it when another file is in use.
	 */
	public BochsConfig config;
	public String versionName;

	public ProgressDialog loadingDialog;
	/**
	 * Overlay switch for full-screen mode. useQwertyWindow plays the same part in windowed mode,
	 * and isSoftKeyboardAllowed reads both. Stored values are restored in onSetupComplete.
	 */
	public boolean useQwerty = true;
	public PcKeyboardController keyboardOverlay;
	/**
	 * While true, onStop starts no keep-alive service and handlePause is told not to keep running.
	 * isPipAllowed and onSaveInstanceState also check it.
	 */
	public boolean configEditorOpen;
	/**
	 * False when the display_library line is missing or contains "hideIPS". It gates the IPS menu
	 * items and the startup IPS toggle in handleCommand.
	 */
	public boolean ipsAvailable;
	public boolean showStatusbar = true;
	public boolean ipsShown = true;
	public boolean useNotification = true;
	/**
	 * When true, onSaveInstanceState saves a checkpoint and onStop starts no keep-alive service.
	 * The "Use Notification" item is disabled in that case.
	 */
	public boolean stopSuspend = false;
	/**
	 * Set by command 101 in handleCommand. Until then onStop skips its pause handling and
	 * onConfigurationChanged skips updateKeyboard.
	 */
	public boolean started;
	/**
	 * Tracks whether the overlay was last shown through toggleKeyboard. updateKeyboard reads it to
	 * choose between an immediate show in portrait and a delayed re-show.
	 */
	public boolean keyboardVisible;
	public boolean useQwertyWindow = true;
	public boolean fullKeypad;
	/**
	 * SDL mixer volume from 0 to 128. It is restored from "sdlMixerVolume" and edited in steps of
	 * 16.
	 */
	public int mixerVolume = 128;
	public boolean fixAr43 = true;
	public boolean fastKeyboardLand;
	public boolean forceSyncAudio;
	/**
	 * Set by loadInitialData when lbochs.bxrc already existed before the sample config was
	 * extracted. onSetupComplete then shows a toast.
	 */
	public boolean configRenamed;
	/**
	 * Bound to the thread that constructs the activity. Checkpoint-dialog dismissal and shortcut
	 * creation are posted through it.
	 */
	public Handler handler = new Handler();
	public String appName;
	public String configFile;
	public String configDir;
	/**
	 * Base directory for relative image paths in resolvePath and toRelativePath. When it is chosen
	 * in the picker or taken from getConfigDir, it ends with "/", so plain concatenation builds
	 * valid paths.
	 */
	public String workingDir;
	/**
	 * Set to workingDir plus appName in onSetupComplete. getArguments passes it with -r only when
	 * the directory exists, so a saved checkpoint is restored on the next start.
	 */
	public String checkpointDir;
	/**
	 * Non-null while a checkpoint is being saved or restored. While it is set, onStop starts no
	 * keep-alive service unless runInBackground is on.
	 */
	public ProgressDialog checkpointDialog;
	public boolean installSamples = false;
	
	/**
	 * Stays true below API 26. From API 26 on, onCreate replaces it with ShortcutManager's answer,
	 * and a false value hides "Create Shortcut".
	 */
	public boolean pinShortcutSupported = true;
	/**
	 * Set when onStop starts the keep-alive service. stopKeepAlive cancels the job and the service
	 * only while this is true.
	 */
	public boolean keepAliveRunning;
	/**
	 * Device RAM in MiB, measured in onCreate. It drives maxRamMb, the sample memory in
	 * loadInitialData, and the disabling of "Convert Hard Disk" at 1024 or less.
	 */
	public long totalMemMb;
	/**
	 * Upper limit for host RAM. It is 2048 until onCreate recomputes it from totalMemMb, and both
	 * the RAM dialog steps and the startup clamp use it.
	 */
	public int maxRamMb = 2048;

	/**
	 * Page flags for the options menu. resetMenuState clears all of them and callers then set one.
	 * shouldShow tests them in a fixed order and builds the first one that is set.
	 */
	public boolean mainMenu = false;
	public boolean settingsMenu = false;
	public boolean miscMenu = false;
	public boolean drivesMenu = false;
	public boolean hardDiskMenu = false;
	public boolean videoMenu = false;
	public boolean soundMenu = false;
	public boolean hardwareMenu = false;
	public boolean configMenu = false;
	public boolean configEditMenu = false;
	public boolean pcHardwareMenu = false;
	public boolean inputMenu = false;
	public boolean runMenu = false;
	public boolean networkMenu = false;
	public boolean cpuMenu = false;
	public boolean biosMenu = false;
	public boolean portsMenu = false;

	/**
	 * Lets the user pick a .bxrc file in configDir and records its absolute path in config.cfg
	 * through saveConfig. The BochsConfig in use is not rebuilt here; configChanged marks that the
	 * selection changed.
	 */
	public void browseConfig() {
		FilePickerDialog dialog = new FilePickerDialog(this,new File(configDir),null);
		dialog.setExtensions(new String[]{".bxrc"});
		dialog.callback = new FilePickerDialog.FileSelectionCallback(){
			@Override
			public void onFileSelected(File file) {
				String configPath = file.getAbsolutePath();
				saveConfig(configPath);
				configChanged = true;
			}
		};
		dialog.dialogIcon = getApplicationContext().getDrawable(R.drawable.config_new);
		dialog.fileIcon = getApplicationContext().getDrawable(R.drawable.document);
		dialog.showDialog();
	}

	/**
	 * Builds the About text from the host ABI, credits, and an extra line that appears only when
	 * ValidityItf.getD() returns a non-empty string.
	 */
	public String aboutText(){
		String devStatus = "";
		if( ValidityItf.getD().length()>0 ){
			devStatus = "\n"+"Beta version expires on "+ValidityItf.getD();
		}
		return 
		"Host CPU type: "+ValidityItf.getCurrentABI()
		+devStatus
		+"\n\nThanks to:\n"
		+"SDL (libsdl.org)\n"
		+"Bochs (bochs.sourceforge.net)\n"
		+"DosBox (dosbox.com)\n"+
		"FreeDOS (freedos.org)\n"+
		"Free icons authors (iconarchive.com)"+
		""+
		"\n\nPorting by Alex R.";
	}
	
	/**
	 * A shortcut's "CPU" extra wins first, then the stored "cpu" setting, then "686". Settings are
	 * loaded on first use when properties is null. getLibraries appends this value to "lbochs", so
	 * "686" loads "lbochs686".
	 */
	public String getCpu(){
		String cpu = null;
		if(shortcutLaunch){
			cpu = getIntent().getStringExtra("CPU");
			if(cpu!=null){
				return cpu;
			}
		}
		if(settings.properties==null)
			settings.loadAll();
		cpu = settings.properties.getProperty("cpu");
		return cpu!=null?cpu:"686";		
	}

	/**
	 * The stored "workingDir" setting wins, otherwise the directory of the config file, which ends
	 * with "/".
	 */
	public String getWorkingDir(){
		String wd = null;
		if(settings.properties==null)
			settings.loadAll();
		wd = settings.properties.getProperty("workingDir");
		return wd!=null?wd:getConfigDir();
	}

	/**
	 * Builds the parallel port dialog. boolMap always holds "ENABLED" from the parallel plugin
	 * flag. Only when that flag is on does the loop add parport1 and parport2 with their enabled
	 * state, and put each port's remaining options into pports.
	 */
	public void showParallelPorts(){
		boolean pplEnabled = config.getPluginFlag("parallel",false);
		Map<String,String> prototype = new LinkedHashMap<>();
		prototype.put("file",null);

		Map<String,Boolean> boolMap = new LinkedHashMap<>();
		Map<String,Map<String,String>> pports = new LinkedHashMap<>();

		boolMap.put("ENABLED",pplEnabled);
		for(int i=1;pplEnabled && i<=2;i++){
			String pport = "parport"+i;
			Map<String,String> section = config.getSection(pport);
			// An existing section contributes its "enabled" value as a boolean, true only for "1".
			// That key is then removed, so pports holds only the options, and a "file" key is
			// always present.
			if(section!=null){
				Boolean b = "1".equals(section.get("enabled"));
				section.remove("enabled");
				if(section.get("file")==null) section.put("file",null);
				boolMap.put(pport, b);
			}
			else{
				boolMap.put(pport, false);
				// A port with no section starts disabled with its own copy of prototype. Edits to
				// one port therefore never reach prototype or the other port.
				section = new LinkedHashMap<String,String>(prototype);
			}
			pports.put(pport, section);
		}

		ParallelPortsDialog dialog = 
				new ParallelPortsDialog(this,this,boolMap,pports);
		dialog.setChoices(boolMap);
		dialog.setTitle(appName+" - Parallel Ports");
		dialog.setIcon(R.drawable.port);
		dialog.show();

	}

	/**
	 * Same scheme as showParallelPorts for com1 to com4. Each port map always carries the "mode"
	 * and "dev" keys, and boolMap gets the ports only when the serial plugin is enabled.
	 */
	public void showSerialPorts(){
		boolean serialEnabled = config.getPluginFlag("serial",false);
		Map<String,String> prototype = new LinkedHashMap<>();
		prototype.put("mode",null);
		prototype.put("dev",null);

		Map<String,Boolean> boolMap = new LinkedHashMap<>();
		Map<String,Map<String,String>> sports = new LinkedHashMap<>();

		boolMap.put("ENABLED",serialEnabled);
		for(int i=1;serialEnabled && i<=4;i++){
			String sport = "com"+i;
			Map<String,String> section = config.getSection(sport);
			if(section!=null){
				Boolean b = "1".equals(section.get("enabled"));
				section.remove("enabled");
				if(section.get("mode")==null) section.put("mode",null);
				if(section.get("dev")==null) section.put("dev",null);
				boolMap.put(sport, b);
			}
			else{
				boolMap.put(sport, false);
				section = new LinkedHashMap<String,String>(prototype);
			}
			sports.put(sport, section);
		}

		SerialPortsDialog dialog = 
				new SerialPortsDialog(this,this,boolMap,sports);
		dialog.setChoices(boolMap);
		dialog.setTitle(appName+" - Serial Ports");
		dialog.setIcon(R.drawable.port);
		dialog.show();

	}

	/**
	 * Builds the USB dialog from the usb_uhci section. With the plugin off, boolMap holds only
	 * "ENABLED", the item maps stay empty, and usb may be null.
	 */
	public void showUsbPorts(){
		boolean usbEnabled = config.getPluginFlag("usb_uhci",false);

		Map<String,Boolean> boolMap = new LinkedHashMap<>();
		boolMap.put("ENABLED",usbEnabled);
		Map<String,String> usb = config.getSection("usb_uhci");
		Map<String,String> stringitems = new LinkedHashMap<>();
		Map<String,String> options = new LinkedHashMap<>();

		if(usbEnabled){
			Boolean b = false;
			if(usb!=null){
				b = "1".equals(usb.get("enabled"));
				usb.remove("enabled");
			}
			else
				usb = new LinkedHashMap<>();
			// Makes sure both root ports appear in the dialog even if the section doesn't name
			// them.
			if(usb.get("port1")==null) usb.put("port1",null);
			if(usb.get("port2")==null) usb.put("port2",null);

			// Each key starting with "port" is paired with its options key by suffix. For example,
			// "port2" goes into stringitems and "options2" goes into options.
			for(String key:usb.keySet()){
				String k = key.toLowerCase();
				if(k.startsWith("port")){
					String option = "options"+k.substring(4);
					stringitems.put(k, usb.get(k));
					options.put(option, usb.get(option));
				}			
			}

			boolMap.put("usb_uhci", b);
		}

		UsbPortsDialog dialog = 
				new UsbPortsDialog(this,this,boolMap,usb,stringitems,options);
		dialog.setChoices(boolMap);
		dialog.setTitle(appName+" - USB Ports");
		dialog.setIcon(R.drawable.usbport);
		dialog.show();

	}

	/**
	 * Re-lays out the PC keyboard overlay after orientation or window changes. The overlay is
	 * hidden and rebuilt first. If it is allowed, it is shown at once in portrait when it was not
	 * visible, or re-shown after 100 ms when it was. Otherwise the system input method is
	 * requested in full-screen portrait.
	 */
	public final void updateKeyboard() {
		keyboardOverlay.hide();
		keyboardOverlay.updateLayout();
		if(isSoftKeyboardAllowed()){
			if(!keyboardVisible){
				if(isPortrait())
					showSoftKeyboard();
			}
			else{
				Handler handler = new Handler();
				handler.postDelayed(new KeyboardShowTask(keyboardOverlay), 100);
			}
		}
		else if(isPortrait() && !isInWindowedMode()){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);			
			imm.showSoftInput(getCurrentFocus(), 0);
		}
	}

	/**
	 * Runs a native command such as bximage; args[0] is passed separately as the program name.
	 * doneMessage is shown when it succeeds. The loading dialog is shown before the thread starts,
	 * so the command thread can dismiss it.
	 */
	public void runCommand(final String[] args,final String doneMessage,final String progressMessage){
		// args[0] is read before the try, so an empty array throws to the caller instead of being
		// shown as a message.
		final String command = args[0];
		try{			
			loadingDialog = ProgressDialog.show(this, appName, progressMessage);			

			new CommandThread(this,command,args,doneMessage).start();
		}
		catch(Exception e){
			// A failure to show the dialog or start the thread is reported through messenger and
			// does not propagate.
			messenger.showMessage(e.getMessage(),null);
		}
	}

	/**
	 * Copies the guest's Caps, Num and Scroll Lock states into the overlay before showing it, so
	 * its indicators match. In windowed mode the show is delayed by 100 ms through
	 * KeyboardShowTask.
	 */
	public void showSoftKeyboard(){
		keyboardOverlay.capsLock = JavaInterfaceLbochs.getCapsLock();
		keyboardOverlay.numLock = JavaInterfaceLbochs.getNumLock();
		keyboardOverlay.scrollLock = JavaInterfaceLbochs.getScrollLock();
		if(isInWindowedMode())
			new Handler().postDelayed(new KeyboardShowTask(keyboardOverlay), 100);
		else
			keyboardOverlay.show();
	}

	/**
	 * Windowed mode also needs the window switch and a screen of at least 5 inches. For example, a
	 * 4.7-inch screen returns false even with both switches on.
	 */
	public boolean isSoftKeyboardAllowed() {
		if(isInWindowedMode()){
			return useQwerty && useQwertyWindow && screenDiagonalInches>=5;
		}
		return useQwerty;
	}

	/**
	 * Dispatches a chosen menu item by id. Navigation cases clear the page flags, set one page
	 * flag, set needsReload and return true. Action cases open a dialog or flip a setting and
	 * return false. Cases that end in break reach the shared tail after the switch, and unknown
	 * ids go to the base class.
	 */
	@Override
	public boolean onItemChosen(final OptionsMenu menu, final MenuItemImpl item) {
		switch(item.itemId){
		//Settings menu
		case 999100:
			resetMenuState();
			mainMenu = true;
			menu.needsReload = true;
			return true;
		case 999101:
			// The native status bar is flipped, and the item's checked state is stored as the new
			// value under "showSB". handleCommand replays that value on the next start.
			JavaInterfaceLbochs.toggleScreen();
			showStatusbar = item.checked;
			settings.put("showSB", Boolean.toString(showStatusbar));
			return false;
		case 999102:
			JavaInterfaceLbochs.toggleShowIps();
			ipsShown = item.checked;
			settings.put("showIPS", Boolean.toString(ipsShown));
			return false;
		case 999103:
			// The native IPS percentage display is flipped, and the config option is set to the
			// opposite of its current presence, so the two stay in step.
			JavaInterfaceLbochs.toggleShowIpsPerc();
			config.setOption("display_library","ipsperc",
					!config.hasOption("display_library", "ipsperc"));
			return false;
		case 999104:
			// Windowed and full-screen modes keep separate overlay switches. Turning either one
			// off hides the overlay and clears keyboardVisible, so updateKeyboard won't bring it
			// back.
			if(isInWindowedMode()){
				useQwertyWindow = item.checked;
				if(!useQwertyWindow){
					keyboardOverlay.hide();
					keyboardVisible = false;
				}
				settings.put("useQwertyWindow", Boolean.toString(useQwertyWindow));
			}else{
				useQwerty = item.checked;
				messenger.showToast("PC Keyboard "+(useQwerty?"enabled":"disabled"),false);
				if(!useQwerty){
					keyboardOverlay.hide();
					keyboardVisible = false;
				}
				settings.put("useQwerty", Boolean.toString(useQwerty));
			}
			return false;
		case 999105:
			// The value flips on each choice and does not read item.checked. The native default
			// keypad is updated, then the SDL zoom is set with (0,0) and the screen repainted.
			fullKeypad = !fullKeypad;
			JavaInterfaceLbochs.setDefaultKeypad(fullKeypad);
			settings.put("fullKeypad", Boolean.toString(fullKeypad));
			SDLActivityExtItf.setZoomFactor(0,0);
			SDLActivityExtItf.repaintScreen();
			return false;
		case 999106:
			// Changes how the Back key behaves in onKeyDown, onKeyUp and onKeyLongPress. The toast
			// tells the user that the menu then needs a long press.
			fastKeyboardLand = !fastKeyboardLand;
			settings.put("fastKeybLand", Boolean.toString(fastKeyboardLand));
			if(fastKeyboardLand)
				Toast.makeText(messenger.activity, "Long Press Back for Menu", Toast.LENGTH_SHORT).show();
			return false;
		//Drives menu
		case 999107:
			resetMenuState();
			drivesMenu = true;
			menu.needsReload = true;
			return true;
		//Hard Disk menu
		case 999108:
			resetMenuState();
			hardDiskMenu = true;
			menu.needsReload = true;
			return true;
		case 999109://Floppy
			new FloppyConfig(this);
			return false;
		case 999110://CD Rom
			new CdromDialog(this);
			return false;
		case 999111://HD
			new HardDiskConfig(this,true);
			return false;
		case 999112://2HD
			new HardDiskConfig(this,false);
			return false;
		case 999113://Create floppy
			new CreateFloppyDialog(this);
			return false;
		case 999114://Create disk
			new CreateHdDialog(this);
			return false;
		case 999115://Convert disk
			new ConvertHdDialog(this);
			return false;
		case 999116://Shared disk
			new DiskConfig(this);
			return false;
		//Hardware menu
		case 999117:
			resetMenuState();
			hardwareMenu = true;
			menu.needsReload = true;
			return true;
		case 999118:
			resetMenuState();
			configMenu = true;
			menu.needsReload = true;
			return true;
		//Manual Config
		case 999119:
			resetMenuState();
			configEditMenu = true;
			menu.needsReload = true;
			return true;
		case 999120:{
			String versionString = getResources().getString(R.string.app_name)+" "+versionName;
			if( ValidityItf.getD().length()>0 ){
				versionString = versionString+" (Beta)";
			}
			new AlertDialog.Builder(this)
			.setTitle(versionString)
			.setIcon(R.drawable.iconsmall)
			.setMessage(aboutText())
			.show();
			return false;
		}
		//Run menu
		case 999121:
			resetMenuState();
			runMenu = true;
			menu.needsReload = true;
			return true;
		case 999122:
			resetMenuState();
			// needsReload is false so the menu is not rebuilt after a run action. The native call
			// does the work.
			menu.needsReload = false;
			saveCheckpoint();
			return true;
		case 999123:
			resetMenuState();
			menu.needsReload = false;
			JavaInterfaceLbochs.reset(true);
			return true;
		case 999124:
			resetMenuState();
			menu.needsReload = false;
			JavaInterfaceLbochs.reset(false);
			return true;
		case 999125:
			resetMenuState();
			menu.needsReload = false;
			SDLActivityExtItf.takeScreenshot();
			return true;
		//IPS
		case 999127:{
			// Reads cpu ips and converts it to millions for the dialog. "40M" uses n=1000000,
			// giving 40*1000000/1000000 = 40. "500K" uses n=1000, giving 500000/1000000 = 0 by
			// integer division. A bare "4000000" uses n=1, giving 4. A missing section leaves -1.
			int cpuIps = -1;
			try {
				String value = config.configStore.readParameters("cpu").get("ips");
				int n = 1000;
				int index = value.indexOf("M");
				if(index==-1){
					index = value.indexOf("K");
					if(index==-1)
						n=1;
				}
				else
					n=1000000;
				cpuIps = Integer.parseInt(index!=-1?value.substring(0,index):value)*n/1000000;
			} catch (ParameterFile.ParameterNotFoundException pe) {
			} catch (Exception e) {
				config.logError(e.getMessage());
			}

			InputDialogBuilder dialog = new InputDialogBuilder(this, ""+cpuIps){
				@Override
				public void onValueEntered(String value){
					// The entry is stored as whole MIPS with an "M" suffix. For example, 40
					// becomes "40M", which the read path above turns back into 40.
					int ips = Integer.parseInt(value);
					try {
						// readParameters runs first. If it throws ParameterNotFoundException, the
						// edit is skipped without a log entry.
						config.configStore.readParameters("cpu");
						config.configStore.editParameter("cpu","ips",ips+"M",null);
					} catch (ParameterFile.ParameterNotFoundException pe) {
					} catch (Exception e) {
						config.logError(e.getMessage());
					}
					configChanged=true;
				}
			};
			dialog.setInputType(true, false);
			dialog.setTitle("CPU IPS");
			dialog.setMessage("MIPS");
			dialog.setIcon(R.drawable.ips_set);
			dialog.show();
			return false;
		}
		//CLOCK SYNC
		case 999128:{
			// Only two methods are offered. Picking the current one returns at once, so
			// configChanged stays untouched.
			final String clockSync = config.getClockSync();
			ColoredChoiceDialog dialog = new ColoredChoiceDialog(this){
				@Override
				public void onSelected(String choice) {
					if(choice.equals(clockSync))
						return;
					config.setClockSync(choice);
					configChanged = true;
				}
			};
			dialog.items = new String[]{"slowdown", "realtime & rtcsync"};
			dialog.selected = clockSync;
			dialog.setTitle("Clock Sync Method");
			dialog.setIcon(R.drawable.sync_set);
			dialog.show();
			return false;
		}
		//Boot date/time
		case 999129:{
			// time0 is unquoted when present. An empty value counts as "local", while a read
			// failure leaves it null.
			String time0 = null;
			try {
				String value = config.configStore.readParameters("clock").get("time0");
				if(value!=null && value.length()!=0)
					time0 = config.unquote(value);
				else
					time0 = "local";
			} catch (ParameterFile.ParameterNotFoundException pe) {
			} catch (Exception e) {
				config.logError(e.getMessage());
			}
			if(time0!=null)
				time0 = time0.trim();
			List<String> times = new ArrayList<>();
			times.add("local");
			times.add("utc");
			// The third entry is the stored custom time when there is one, so it can be
			// re-selected. Otherwise it is the "CUSTOM (...)" placeholder.
			if(time0!=null && !time0.equals("local") && !time0.equals("utc"))
				times.add(time0);
			else
				times.add("CUSTOM (...)");
			String[] timeChoices = times.toArray(new String[0]);
			SingleChoiceDialog timeDialog = new SingleChoiceDialog(this){
				@Override
				public void onSelected(String choice) {
					// Any choice other than "local" or "utc", whether the placeholder or a stored
					// custom time, opens a date picker. Only "local" and "utc" are written
					// directly through setClockTime.
					if(!choice.equals("local") && !choice.equals("utc")){
						// Formats the time the way BootTimeListener writes it back. Locale.US
						// keeps the day and month names in English on every device.
						SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);
						DateTimePickerListener listener = new BootTimeListener(Lbochs.this, Lbochs.this, format);
						new DatePickerDialog(listener.context, listener, listener.year, listener.month, listener.day).show();
					}
					else
						config.setClockTime(choice);
				}
			};
			timeDialog.setSingleChoice(timeChoices, time0);
			timeDialog.setTitle("Boot Date/Time");
			timeDialog.setIcon(R.drawable.calendar);
			timeDialog.show();
			return false;
		}
		//RAM
		case 999130:{
			int[] guestvals = null;
			int[] hostvals = null;
			String cpu = getCpu();
			int guestRam = Integer.parseInt(config.getMemoryOption("guest"));
			int hostRam = Integer.parseInt(config.getMemoryOption("host"));

			// Guest RAM steps depend on the CPU level. A 386 or 486 gets no host slider, so Ok
			// sets its host value to the guest value.
			if(cpu.equals("386")||cpu.equals("486")){
				guestvals = new int[]{ 4,8,16,32,64 };
			}
			else if(cpu.equals("586")){
				guestvals = new int[]{ 16,32,64,128,256 };
				hostvals = new int[]{ 16,32,64,128,256 };
			}
			else{
				if(cpu.equals("686")){
					guestvals = new int[]{ 64,128,256,512,1024,2048,3072 };
				}
				else if(cpu.equals("686X64")){
					guestvals = new int[]{ 256,512,1024,2048,3072,4096,6144,8192 };
				}

				// Host steps come from maxRamMb, set in onCreate. For example, a device with 3000
				// MB total gets maxRamMb 512, so the host steps stop at 512. With any other
				// maxRamMb value, hostvals stays null and no host slider is added.
				if(maxRamMb==2048){
					hostvals = new int[]{ 64,128,256,512,768,1024,1536,2048 };
				}
				else if(maxRamMb==1024){
					hostvals = new int[]{ 64,128,256,384,512,768,1024 };
				}
				else if(maxRamMb==512){
					hostvals = new int[]{ 64,128,256,384,512 };
				}
				else if(maxRamMb==256){
					hostvals = new int[]{ 64,128,256 };
				}
			}

			SeekBarDialog ramDialog = new GuestHostDialog(this);
			ramDialog.addItem("guest", guestvals, guestRam);
			if(hostvals!=null)
				ramDialog.addItem("host", hostvals, hostRam);
			ramDialog.setTitle("RAM");
			ramDialog.setMessage("MB");
			ramDialog.setIcon(R.drawable.ram);
			ramDialog.show();
			return false;
		}
		//BOOT SEQ
		case 999131:{
			// Each boot device is marked when its name occurs anywhere in the stored "boot" value.
			// A missing value or a read error gives an empty string, so all three start unchecked.
			String value = null;
			try {
				value = config.configStore.readValue("boot");
			} catch (Exception e) {
				config.logError(e.getMessage());
			}
			value = value!=null?value.trim():"";
			final Map<String,Boolean> options = new LinkedHashMap<String,Boolean>();
			options.put("floppy", value.contains("floppy"));
			options.put("cdrom", value.contains("cdrom"));
			options.put("disk", value.contains("disk"));
			MultiChoiceDialog bootDialog = new MultiChoiceDialog(this){
				@Override
				public void onItemChecked(String name, boolean checked) {
					
				}
				@Override
				public void onConfirmed(Map<String,Boolean> choices) {
					// The dialog's choices are merged into options before the sequence is built,
					// so an unchanged device keeps its earlier state.
					for(String key:choices.keySet()){
						options.put(key, choices.get(key));
					}
					// The sequence is always rebuilt in the order floppy, cdrom, disk, whatever
					// order was stored. For example, cdrom and disk checked gives "cdrom,disk",
					// and nothing checked gives "". The string is inserted with "clock" as the
					// reference entry.
					String sequence = options.get("floppy")?"floppy":"";
					sequence+= options.get("cdrom")?((sequence.length()>0?",":"")+"cdrom"):"";								
					sequence+= options.get("disk")?((sequence.length()>0?",":"")+"disk"):"";								
					try {
						config.configStore.insertParameter("boot", sequence,"clock");
					} catch (Exception e) {
						config.logError(e.getMessage());
					}
				}
			};
			bootDialog.setChoices(options);
			bootDialog.setTitle("Boot Sequence");
			bootDialog.setIcon(R.drawable.boot_order);
			bootDialog.show();
			return false;
		}
		case 999133:
			useNotification = item.checked;
			settings.put("useNotification", Boolean.toString(useNotification));
			return false;
		//PC Hardware menu
		case 999134:
			resetMenuState();
			pcHardwareMenu = true;
			menu.needsReload = true;
			return true;
		case 999135:
			resetMenuState();
			inputMenu = true;
			menu.needsReload = true;
			return true;
		case 999136:
			resetMenuState();
			cpuMenu = true;
			menu.needsReload = true;
			return true;
		case 999137:
			resetMenuState();
			biosMenu = true;
			menu.needsReload = true;
			return true;
		//CPU Level
		case 999138:{
			// In a shortcut launch with a "CPU" extra, addCpuOptions offers only that CPU. A new
			// level is saved both to the "cpu" setting and to the config. getLibraries reads
			// getCpu when the native library is chosen, so the change takes effect on the next
			// start, as the toast says.
			String levelCurrent = getCpu();
			List<String> cpuLevels = new ArrayList<>();
			addCpuOptions(cpuLevels);
			String[] cpuCodes = cpuLevels.toArray(new String[0]);
			SingleChoiceDialog cpuDialog = new SingleChoiceDialog(this){
				@Override
				public void onSelected(String choice) {
					if(!(Lbochs.this.getCpu()).equals(choice)){
						settings.put("cpu", choice);
						config.configureCpu(choice, config.getCpuFamilyLabel(choice));
					}
					configChanged=true;
					// After the choice the CPU page is re-selected and the menu dialog dismissed.
					resetMenuState();
					cpuMenu = true;
					menu.dismissDialog(true);
					messenger.showToast("CPU will be a "+choice+" on next app start.",true);
				}
			};
			cpuDialog.setSingleChoice(cpuCodes, levelCurrent);
			cpuDialog.setTitle("CPU Level");
			cpuDialog.setIcon(R.drawable.cpu);
			cpuDialog.show();
			return false;
		}
		//CPU Model
		case 999139:{
			String cpuCode = getCpu();
			String[] cpuChoices = config.getCpuModelsFor(cpuCode);
			// A CPU level with no listed models shows no dialog.
			if(cpuChoices.length==0)
				return false;

			final String currentModel = config.getCpuModel();
			SingleChoiceDialog cpuDialog = new SingleChoiceDialog(this){
				@Override
				public void onSelected(String choice) {
					if(choice.equals(currentModel))
						return;
					config.configureCpu(null, choice);
					configChanged=true;
					resetMenuState();
					cpuMenu = true;
					menu.dismissDialog(true);					
				}
			};
			cpuDialog.setSingleChoiceWithLabels(cpuChoices, null, currentModel);
			cpuDialog.setTitle("CPU Model");
			cpuDialog.setIcon(R.drawable.cpu);
			cpuDialog.show();
			return false;
		}
		case 999140:
			// Unchecking passes null rather than "0" for cpuid_limit_winnt. The "MWAIT is NOP"
			// item below follows the same pattern.
			config.setCpuParam("cpuid_limit_winnt", item.checked?"1":null);
			configChanged=true;
			return false;
		//BIOS
		case 999141:{
			// fillBiosMap fills label-to-image entries and returns the current label. A "CUSTOM"
			// entry opens a picker rooted at workingDir and stores the chosen file relative to it.
			// Re-picking the current label changes nothing.
			final LinkedHashMap<String,String> bios = new LinkedHashMap<>();
			final String current = config.fillBiosMap(bios, false);
			SingleChoiceDialog bioses = new SingleChoiceDialog(this){
				@Override
				public void onSelected(String selected){
					if(selected.startsWith("CUSTOM")){
						final FilePickerDialog dialog = new FilePickerDialog(Lbochs.this, new File(workingDir),null);
						dialog.callback = new FilePickerDialog.FileSelectionCallback(){
							@Override
							public void onFileSelected(File file) {
								String romFile = dialog.relativePath(file);
								config.setBiosImage(romFile);
								configChanged=true;
							}			
						};
						dialog.showDialog();
					}
					else if(selected.equals(current))
						return;
					else{
						config.setBiosImage(bios.get(selected));
						configChanged=true;
					}
				}
			};
			bioses.setSingleChoice(bios.keySet().toArray(new String[0]),current);
			bioses.setTitle("BIOS");
			bioses.setIcon(R.drawable.chip);
			bioses.show();
			return false;
		}
		//BIOS VGA
		case 999142:{
			final LinkedHashMap<String,String> bios = new LinkedHashMap<>();
			final String current = config.fillBiosMap(bios, true);
			SingleChoiceDialog bioses = new SingleChoiceDialog(this){
				@Override
				public void onSelected(String selected){
					if(selected.startsWith("CUSTOM")){
						final FilePickerDialog dialog = new FilePickerDialog(Lbochs.this, new File(workingDir),null);
						dialog.callback = new FilePickerDialog.FileSelectionCallback(){
							@Override
							public void onFileSelected(File file) {
								String romFile = dialog.relativePath(file);
								config.setVgaBiosImage(romFile);
								configChanged=true;
							}			
						};
						dialog.showDialog();
					}
					else if(selected.equals(current))
						return;
					else{
						config.setVgaBiosImage(bios.get(selected));
						configChanged=true;
					}
				}
			};
			bioses.setSingleChoice(bios.keySet().toArray(new String[0]),current);
			bioses.setTitle("BIOS (Video)");
			bioses.setIcon(R.drawable.chip);
			bioses.show();
			return false;
		}
		//Mouse type
		case 999143:{
			// Maps config mouse types to dialog labels, for example "imps2" to "PS/2 Wheel". An
			// unknown or missing type leaves mouseType null.
			String mouseType = null;
			try {
				String value = config.configStore.getRequiredValue("mouse","type");
				if(value!=null){
					mouseType = value.equals("ps2")?"PS/2":
						(value.equals("imps2")?"PS/2 Wheel":
							(value.equals("serial")?"Serial":
								(value.equals("serial_wheel")?"Serial Wheel":
									(value.equals("serial_msys")?"Serial Msys":null))));
				}
			} catch (ParameterFile.ParameterNotFoundException pe) {
			} catch (Exception e) {
				config.logError(e.getMessage());
			}
			List<String> types = new ArrayList<>();
			types.add("PS/2");
			types.add("PS/2 Wheel");
			// The serial mouse types are offered only when the serial plugin is enabled.
			if(config.getPluginFlag("serial",false)){
				types.add("Serial");
				types.add("Serial Wheel");
				types.add("Serial Msys");
			}
			String[] mouseTypes = types.toArray(new String[0]);
			SingleChoiceDialog mouseDialog = new SingleChoiceDialog(this){
				@Override
				public void onSelected(String choice) {
					config.setMouseType(choice);
					configChanged = true;
				}
			};
			mouseDialog.setSingleChoice(mouseTypes, mouseType);
			mouseDialog.setTitle("Mouse Type"+(config.hasUsbMouse()?" (USB)":""));
			mouseDialog.setIcon(R.drawable.mouse);
			mouseDialog.show();
			return false;
		}
		//KeyboardParams
		case 999144:{
			// Both delays are read live from the native parameters, not from the config, so the
			// list shows what the running emulator uses.
			Map<String,String> keyparams = new LinkedHashMap<String,String>();
			keyparams.put("Serial Delay",""+JavaInterfaceLbochs.getParamNum("keyboard_mouse.keyboard.serial_delay"));
			keyparams.put("Paste Delay",""+JavaInterfaceLbochs.getParamNum("keyboard_mouse.keyboard.paste_delay"));			
			KeyValueDialog paramsDialog = new KeyValueDialog(this){
				@Override
				public void onItemSelected(final String key,String value){
					InputDialogBuilder delayDialog = new InputDialogBuilder(getContext(), value){
						@Override
						public void onValueEntered(String value){
							// "0" restores the default: the native side gets the default, the config entry is removed
							String applied;
							if(key.equals("Serial Delay")){
								applied = value.equals("0")?"250":value;
								JavaInterfaceLbochs.setParamNum("keyboard_mouse.keyboard.serial_delay",Integer.parseInt(applied));
								try {
									if(value.equals("0"))
										config.configStore.deleteParameter("keyboard","serial_delay");
									else{
										int n = Integer.parseInt(value);
										config.configStore.editParameter("keyboard","serial_delay",config.formatSize(n),null);
									}
								} catch (ParameterFile.ParameterNotFoundException pe) {
								} catch (Exception e) {
									config.logError(e.getMessage());
								}
							}
							else{
								applied = value.equals("0")?"100000":value;
								JavaInterfaceLbochs.setParamNum("keyboard_mouse.keyboard.paste_delay",Integer.parseInt(applied));
								try {
									if(value.equals("0"))
										config.configStore.deleteParameter("keyboard","paste_delay");
									else{
										int n = Integer.parseInt(value);
										config.configStore.editParameter("keyboard","paste_delay",config.formatSize(n),null);
									}
								} catch (ParameterFile.ParameterNotFoundException pe) {
								} catch (Exception e) {
									config.logError(e.getMessage());
								}
							}
							// The list row shows the applied value. For example, entering 0 for
							// Serial Delay shows 250.
							putEntry(key, applied);
							configChanged = true;
						}
						@Override
						public String validate(String input) {
							// "0" skips the range check, so it is always accepted. Any other input
							// goes through the base validation with the limits set below.
							if(input.equals("0")) return null;
							return super.validate(input);
						}					
					};
					delayDialog.setInputType(false, false);
					// Serial Delay is limited to 5 to 1000 microseconds and Paste Delay to 1000 to
					// 500000.
					if(key.equals("Serial Delay")){
						delayDialog.validateInput=true;
						delayDialog.rangeCheck =true;
						delayDialog.minValue = 5;
						delayDialog.maxValue = 1000;
					}
					else{
						delayDialog.validateInput=true;
						delayDialog.rangeCheck =true;
						delayDialog.minValue = 1000;
						delayDialog.maxValue = 500000;
					}
					delayDialog.setTitle("Keyboard "+key);
					delayDialog.setMessage("microseconds (0=default)");
					delayDialog.setIcon(R.drawable.keyboard);
					delayDialog.show();
				}

				@Override
				public void onConfirm() {}					
			};
			paramsDialog.buildList(keyparams);
			paramsDialog.setTitle("Keyboard Params");
			paramsDialog.setIcon(R.drawable.keyboard);
			paramsDialog.show();
			return false;
		}
		//Video menu
		case 999145:
			resetMenuState();
			videoMenu = true;
			menu.needsReload = true;
			return true;
		//VGA Card
		case 999146:{
			// When the current card is PCI-connected, four cards are offered and Cirrus is
			// labelled CL5446. Otherwise only VGA Simple and Cirrus are offered, with Cirrus
			// labelled CL5430.
			final String vgaCard = config.getVgaExtension();
			final boolean pciEnabled = config.hasVgaDevice(vgaCard);
			String cirrusCard = "Cirrus"+(pciEnabled?" CL5446":" CL5430");
			String[] values = null,labels = null;
			if(pciEnabled){
				values = new String[]{
						"VGA Simple",
						"Cirrus",
						"VESA VBE",
						"Voodoo Banshee",
				};
				labels = new String[]{
						"VGA Simple",
						cirrusCard,
						"VESA VBE",
						"Voodoo Banshee",
				};
			}
			else{
				values = new String[]{
						"VGA Simple",
						"Cirrus",
				};
				labels = new String[]{
						"VGA Simple",
						cirrusCard,
				};
			}
			SingleChoiceDialog vgaDialog = new SingleChoiceDialog(this){
				@Override
				public void onSelected(String choice) {
					if(choice.equals(vgaCard))
						return;
					// VideoExtensionOptions is applied first, then a VGA BIOS is chosen to match
					// the card. VGA Simple keeps its current BIOS image.
					VideoExtensionOptions vgaConfig = new VideoExtensionOptions(config,choice);					
					try {
						vgaConfig.transformLines();
						final LinkedHashMap<String,String> bios = new LinkedHashMap<>();
						config.fillBiosMap(bios, true);
						if(choice.equals("Cirrus")){
							// The second fillBiosMap call is used only for its return value, the
							// current system BIOS label. A label of "SEABIOS 1.13.0" selects the
							// SeaBIOS build of the Cirrus VGA BIOS.
							String currentBiosvga = "SEABIOS 1.13.0".equals(config.fillBiosMap(new LinkedHashMap<>(), false))? 
									bios.get("SVGA CIRRUS SEABIOS"):bios.get("SVGA CIRRUS");
							config.setVgaBiosImage(currentBiosvga);							
						}
						else if(choice.equals("VESA VBE")){
							String currentBiosvga = bios.get("SVGA VESA VBE");
							config.setVgaBiosImage(currentBiosvga);
						}
						else if(choice.equals("Voodoo Banshee")){
							String currentBiosvga = bios.get("VOODO BANSHEE");
							config.setVgaBiosImage(currentBiosvga);
						}
						config.setVgaDevice(choice, pciEnabled);
						// Banshee is a Voodoo card. It gets its own voodoo section, and voodoo is
						// taken out of plugin_ctrl. Any other card turns Voodoo off.
						if(choice.equals("Voodoo Banshee")){
							config.configStore.insertParameter("voodoo","enabled=1,model=banshee","pci");
							config.configStore.deleteParameter("plugin_ctrl","voodoo");
						}
						else
							config.setVoodoo(false);
					} catch (Exception e) {
						config.logError(e.getMessage());
					}
					// configChanged and the page reset run even when a step above threw and was
					// only logged.
					configChanged = true;
					resetMenuState();
					videoMenu = true;
					menu.dismissDialog(true);
				}			
			};
			vgaDialog.setSingleChoiceWithLabels(values, labels, vgaCard);
			vgaDialog.setTitle("Video Card");
			vgaDialog.setIcon(R.drawable.device_card);
			vgaDialog.show();
			return false;
		}
		//VGAUPDATE
		case 999147:{
			// The update frequency is applied live and also written as vga update_freq. The picker
			// allows 5 to 60 updates per second.
			int cur = JavaInterfaceLbochs.getParamNum("display.vga_update_frequency");
			ValuePickerDialog updateDialog = new ValuePickerDialog(this, 5, 60, cur){
				@Override
				public void onValueSelected(int value){
					JavaInterfaceLbochs.setParamNum("display.vga_update_frequency",value);
					try {
						config.configStore.editParameter("vga","update_freq",""+value,null);
					} catch (ParameterFile.ParameterNotFoundException pe) {
					} catch (Exception e) {
						config.logError(e.getMessage());
					}
				}				
			};
			updateDialog.setTitle("VGA Update Freq.");
			updateDialog.setMessage("Display updates per second");
			updateDialog.setIcon(R.drawable.vga_freq);
			updateDialog.show();
			return false;
		}
		case 999148:
			config.setRealtimeVga(item.checked);
			configChanged=true;
			return false;
		case 999149:{//PCI connect
			String vgaCard = config.getVgaExtension();
			// The current card is re-attached or detached from PCI according to the item's new
			// checked state.
			config.setVgaDevice(vgaCard,item.checked);
			configChanged=true;
			return false;
		}
		//Sound menu
		case 999150:
			resetMenuState();
			soundMenu = true;
			menu.needsReload = true;
			return true;
		//Sound card
		case 999151:{
			final String soundCard = config.getSoundCard();
			String[] sndCards = null;
			// AudioPCI ES1370 is offered only when PCI is enabled.
			if(!config.isPciEnabled()){
				sndCards = new String[]{
						"NONE",
						"Sound Blaster 16",
				};
			}
			else{
				sndCards = new String[]{
						"NONE",
						"Sound Blaster 16",
						"AudioPCI ES1370",
				};
			}
			SingleChoiceDialog sndDialog = new SingleChoiceDialog(this){
				@Override
				public void onSelected(String choice) {
					if(choice.equals(soundCard))
						return;
					config.setSoundCard(choice);
					configChanged = true;
					resetMenuState();
					soundMenu = true;
					menu.dismissDialog(true);
				}			
			};
			sndDialog.setSingleChoiceWithLabels(sndCards, null, soundCard);
			sndDialog.setTitle("Sound Card");
			sndDialog.setIcon(R.drawable.device_card);
			sndDialog.show();
			return false;
		}
		//DMATIMER
		case 999152:{
			String soundCard = config.getSoundCard();
			// The DMA timer applies only to Sound Blaster 16, and the page shows the item only for
			// that card.
			if(!soundCard.equals("Sound Blaster 16"))
				return false;
			int cur = JavaInterfaceLbochs.getParamNum("sound.sb16.dmatimer");
			// The picker works in units of 100K. A native value of 1000000 shows as 10, and 0 is
			// treated as 1000000, so it also shows 10. Choosing 8 sets the native value to 800000
			// and writes "800K". The range 7 to 12 spans 700K to 1200K.
			ValuePickerDialog dmaTimerDialog = new ValuePickerDialog(this, 7, 12, (cur==0?1000000:cur)/100/1000){
				@Override
				public void onValueSelected(int value){
					value*=100;
					JavaInterfaceLbochs.setParamNum("sound.sb16.dmatimer",value*1000);
					try {
						config.configStore.editParameter("sb16","dmatimer",value+"K",null);
					} catch (ParameterFile.ParameterNotFoundException pe) {
					} catch (Exception e) {
						config.logError(e.getMessage());
					}
				}				
			};
			dmaTimerDialog.setTitle("DMA Timer");
			dmaTimerDialog.setMessage("usec per sec for a DMA cycle (*100K).");
			dmaTimerDialog.setIcon(R.drawable.device_card);
			dmaTimerDialog.show();
			return false;
		}
		case 999153://Speaker
			config.setPluginEnabled("speaker", item.checked);
			configChanged=true;
			return false;
		//BOCHSRC
		case 999154:{
			// The config file is edited in a separate EditConfig activity, which receives its
			// path.
			Intent intent = new Intent(this, EditConfig.class);
			intent.putExtra("viewType", "config");
			intent.putExtra("cfgFilePath", configFile);
			startActivity(intent);
			return false;
		}
		case 999155:
			browseConfig();
			return false;
		case 999156:
			showHelp();
			return false;
		//User key
		case 999158:{
			String userKey = JavaInterfaceLbochs.getParamString("keyboard_mouse.keyboard.user_shortcut");
			InputDialogBuilder keyDialog = new InputDialogBuilder(this, userKey){
				@Override
				public void onValueEntered(String value){
					// The shortcut is written to the config and to the native parameter, then sent
					// once right away.
					try {
						config.configStore.editParameter("keyboard","user_shortcut",value,null);
					} catch (ParameterFile.ParameterNotFoundException pe) {
					} catch (Exception e) {
						config.logError(e.getMessage());
					}
					JavaInterfaceLbochs.setParamString("keyboard_mouse.keyboard.user_shortcut", value);
					JavaInterfaceLbochs.sendUserKey();
				}
				@Override
				public String validate(String input) {
					// A sequence is key names joined by "-", each from this list. For example,
					// "ctrl-alt-del" passes, "ctrl-x" fails with "Key Sequence Invalid: x", and
					// empty input fails with "null" as the key.
					String[] keys = {"alt", "bksl", "bksp", "ctrl", "del", "down", "end", "enter", "esc", "f1",
							"f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "f10", "f11", "f12", "home", "ins",
							"left", "menu", "minus", "pgdwn", "pgup", "plus", "power", "print", "right",
							"scrlck", "shift", "space", "tab", "up", "win"};
					boolean valid = false;
					String invalidKey = "null";
					if(input.length()!=0){
						List<String> keyList = Arrays.asList(keys);
						valid = true;
						for(String token:input.split("-")){
							if(!keyList.contains(token)){
								invalidKey = token;
								valid = false;
								break;
							}
						}
					}
					if(!valid)
						return "Key Sequence Invalid: "+invalidKey;
					return null;
				}
			};
			keyDialog.setTitle("User Spec. Key");
			keyDialog.setMessage("Key Sequence");
			keyDialog.setIcon(R.drawable.about);
			keyDialog.show();
			resetMenuState();
			menu.needsReload = false;
			return false;
		}
		case 999159://Create Shortcut
			menu.needsReload = false;
			showCreateShortcutDialog();
			return false;
		case 999160:{//Set working dir
			resetMenuState();
			// The picker accepts only directories. A trailing "/" is added so resolvePath can
			// concatenate; for example, "/a/b" becomes "/a/b/".
			FilePickerDialog dialog = new FilePickerDialog(this,new File(workingDir),null);
			dialog.selectDirectoriesOnly = true;
			dialog.callback = new FilePickerDialog.FileSelectionCallback(){
				@Override
				public void onFileSelected(File file) {
					workingDir = file.getAbsolutePath();
					if(!workingDir.endsWith("/"))
						workingDir+="/";
					settings.put("workingDir", workingDir);
					configChanged = true;
				}
			};
			dialog.showDialog();
			return false;
		}
		case 999161:
			resetMenuState();
			networkMenu = true;
			break;
		//Network card
		case 999162:{
			final String networkCard = config.getNetworkCard();
			String[] nicCards = null;
			// NE2000 PCI and E1000 are offered only when PCI is enabled.
			if(config.isPciEnabled()){
				nicCards = new String[]{
						"NONE",
						"NE2000 ISA",
						"NE2000 PCI",
						"E1000 (PCI)",
				};
			}else{
				nicCards = new String[]{
						"NONE",
						"NE2000 ISA",
				};
			}
			SingleChoiceDialog nicDialog = new SingleChoiceDialog(this){
				@Override
				public void onSelected(String choice) {
					if(choice.equals(networkCard))
						return;
					config.setNetworkCard(choice);
					configChanged = true;
					resetMenuState();
					networkMenu = true;
					menu.dismissDialog(true);
				}			
			};
			nicDialog.setSingleChoiceWithLabels(nicCards, null, networkCard);
			nicDialog.setTitle("Network Card");
			nicDialog.setIcon(R.drawable.device_card);
			nicDialog.show();
			return false;
		}
		case 999163:{//Ethernet Mode
			boolean ethMode = item.checked;
			// Host networking is switched for the card currently configured.
			config.setEthernetMode(config.getNetworkCard(),ethMode);
			configChanged=true;
			return false;
		}
		case 999164:
			resetMenuState();
			settingsMenu = true;
			break;
		//MISC menu
		case 999165:
			resetMenuState();
			miscMenu = true;
			break;
		//Voodoo
		case 999167:
			// Toggling Voodoo leaves videoMenu set and falls through to the shared tail, so the
			// video page is rebuilt with or without the model item.
			config.setVoodoo(item.checked);
			configChanged=true;
			resetMenuState();
			videoMenu = true;
			break;
		case 999168:{
			// "voodoo1" is the default when the model option is absent.
			final String model = config.getVoodooOption("model","voodoo1");
			String[] models = new String[]{
					"voodoo1",
					"voodoo2",
			};
			ColoredChoiceDialog dialog = new ColoredChoiceDialog(this){
				@Override
				public void onSelected(String choice) {
					if(choice.equals(model))
						return;
					try {
						config.configStore.editParameter("voodoo","model",choice,null);
					} catch (ParameterFile.ParameterNotFoundException pe) {
					} catch (Exception e) {
						config.logError(e.getMessage());
					}
					configChanged = true;
				}				
			};
			dialog.items = models;
			dialog.selected = model;
			dialog.setTitle("Voodoo Card Model");
			dialog.setIcon(R.drawable.voodoo);
			dialog.show();
			return false;
		}
		//MIXER
		case 999170:{
			// The mixer volume is 0 to 128 in steps of 16, so the picker range is 0 to 8. For
			// example, 128 shows as 8, and picking 3 stores 48.
			ValuePickerDialog mixerDialog = new ValuePickerDialog(this, 0, 8, mixerVolume/16){
				@Override
				public void onValueSelected(int value){
					mixerVolume = value*16;
					JavaInterfaceLbochs.setSdlMixerVolume(mixerVolume);
					settings.put("sdlMixerVolume",Integer.toString(mixerVolume));
				}				
			};
			mixerDialog.setTitle("Mixer Audio Volume");
			mixerDialog.setMessage("SDL Mixer Audio Volume.");
			mixerDialog.setIcon(R.drawable.sound);
			mixerDialog.show();
			return false;
		}
		//Fix AR 4:3
		case 999172:
			fixAr43 = !fixAr43;
			// The aspect-ratio fix flips on each choice, goes straight to SDL and is stored under
			// "fixAr43".
			SDLActivityExtItf.setScreenAR43(fixAr43);	
			settings.put("fixAr43",Boolean.toString(fixAr43));
			return false;
		//Quantum
		case 999173:{
			int cur = config.getQuantum();
			int[] quantums = new int[]{8,16,24,32};
			// Quantum 16 is the default, so its entry is removed. Other values are placed
			// relative to the "ips" entry.
			ValuePickerDialog quantumDialog = new ValuePickerDialog(this, quantums, cur){
				@Override
				public void onValueSelected(int value){
					try {
						if(value==16)
							config.configStore.deleteParameter("cpu", "quantum");
						else
							config.configStore.editParameter("cpu","quantum",""+value,"ips");
					} catch (ParameterFile.ParameterNotFoundException pe) {
					} catch (Exception e) {
						config.logError(e.getMessage());
					}
					configChanged=true;
				}			
			};
			quantumDialog.setTitle("CPU Quantum");
			quantumDialog.setMessage("CPU trace length");
			quantumDialog.setIcon(R.drawable.cpu);
			quantumDialog.show();
			return false;
		}
		//Serial
		case 999174:
			showSerialPorts();
			return false;
		case 999175:
			showParallelPorts();
			return false;
		case 999176:
			showUsbPorts();
			return false;
		//Ports
		case 999177:
			resetMenuState();
			portsMenu = true;
			break;
		case 999178://Unmapped
			// Checking enables the plugin. Unchecking removes "unmapped" from plugin_ctrl.
			if(item.checked)
				config.setPluginEnabled("unmapped",true);
			else{
				try {
					config.configStore.deleteParameter("plugin_ctrl","unmapped");
				} catch (IOException e) {
					config.logError(e.getMessage());
				}
			}
			configChanged=true;
			return false;
		//Stop&Suspend
		case 999180:
			// Only the field and the setting change here. onStop and onSaveInstanceState read the
			// flag when the app leaves the foreground.
			stopSuspend = item.checked;
			settings.put("stopSuspend",Boolean.toString(stopSuspend));		
			return false;
		case 999181:
			config.setCpuParam("mwait_is_nop", item.checked?"1":null);
			configChanged=true;
			return false;
		case 999182://Force audio sync.
			// Applied live to the native side and stored, so onSetupComplete can restore it on the
			// next start.
			forceSyncAudio = item.checked;
			JavaInterfaceLbochs.setForceSyncAudio(forceSyncAudio);
			settings.put("forceSyncAudio",Boolean.toString(forceSyncAudio));
			return false;
		case 999183://Fast Boot
			config.setOption("romimage","fastboot",item.checked);
			configChanged=true;
			return false;
		default:
			return super.onItemChosen(menu, item);
		}
		// Cases that break arrive here after setting one page flag. needsReload makes the menu
		// rebuild on that page.
		menu.needsReload = true;
		return true;
	}

	/**
	 * Builds the items of the page whose flag is set. Each branch clears the flags and then sets
	 * the parent page's flag, so the next reload without a new choice goes back one level. For
	 * example, videoMenu leads back to pcHardwareMenu, and pcHardwareMenu to hardwareMenu.
	 */
	@Override
	public boolean shouldShow(final OptionsMenu menu){
		// The main page resets without setting a parent flag, so the next reload without a choice
		// falls to super.shouldShow. Drives appears only with a floppy or CD-ROM, and Create
		// Shortcut only when pinning is supported and the launch was not from a shortcut.
		if(mainMenu){
			resetMenuState();
			menu.needsReload = true;
			menu.items.clear();
			//
			if((config.hasFloppy()||config.hasCdrom())){
				MenuItemImpl drives = menu.addItem(999107, "Drives");
				drives.setIcon(R.drawable.drives_rem);
				drives.useCheckMark = true;
			}
			//
			MenuItemImpl options = menu.addItem(999164, "Options");
			options.setIcon(R.drawable.options);
			options.useCheckMark = true;
			//
			MenuItemImpl config = menu.addItem(999117, "Configuration");
			config.setIcon(R.drawable.config);
			config.useCheckMark = true;
			//
			if(pinShortcutSupported && !shortcutLaunch){
				MenuItemImpl createSc = menu.addItem(999159,"Create Shortcut");
				createSc.setIcon(R.drawable.create_shortcut);
			}
			//
			MenuItemImpl about = menu.addItem(999120,"About");
			about.setIcon(R.drawable.about);
		}else if(settingsMenu){
			resetMenuState();
			mainMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//
			if(!isInWindowedMode()||useQwerty){
				MenuItemImpl keyboard = menu.addItem(999104, "PC Keyboard");
				keyboard.checkable = true;
				keyboard.checked = isInWindowedMode()?useQwertyWindow:useQwerty;
				keyboard.setIcon(R.drawable.qwerty);
			}
			//
			MenuItemImpl fastKeyboard = menu.addItem(999106, "Fast Keyb. Open");
			fastKeyboard.checkable = true;
			fastKeyboard.checked = fastKeyboardLand;
			fastKeyboard.setIcon(R.drawable.qwerty);
			//
			if(mousePadEnabled && keyPadEnabled){
				MenuItemImpl keypad = menu.addItem(999105, "Full Keypad");
				keypad.checkable = true;
				keypad.checked = fullKeypad;
				keypad.setIcon(R.drawable.sdl_keypad);
			}
			//
			MenuItemImpl mixerVolume = menu.addItem(999170, "Mixer Volume");
			mixerVolume.setIcon(R.drawable.sound);
			//
			MenuItemImpl suspend = menu.addItem(999180, "Suspend on Stop");
			suspend.setIcon(R.drawable.stop_suspend);
			suspend.checkable = true;
			suspend.checked = stopSuspend;
			//
			MenuItemImpl misc = menu.addItem(999165, "...");
			misc.useCheckMark = true;
		}
		else if(miscMenu){
			resetMenuState();
			settingsMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//Use notification
			MenuItemImpl notification = menu.addItem(999133, "Use Notification");
			notification.checkable = true;
			notification.checked = useNotification;
			notification.setIcon(R.drawable.notification);
			// The notification switch is disabled when runInBackground is on, since
			// onSetupComplete forces it on, or when stopSuspend is on, since onStop then shows no
			// notification.
			if(runInBackground||stopSuspend)
				notification.enabled = false;
			//
			MenuItemImpl fixAr = menu.addItem(999172, "Fix AR 4:3");
			fixAr.checkable = true;
			fixAr.checked = fixAr43;
			fixAr.setIcon(R.drawable.aspect_ratio);
			//
			MenuItemImpl showStatusbar = menu.addItem(999101, "Show Statusbar");
			showStatusbar.checkable = true;
			showStatusbar.checked = this.showStatusbar;
			showStatusbar.setIcon(R.drawable.statusbar);
			//
			if(ipsAvailable){
				MenuItemImpl showIps = menu.addItem(999102, "Show IPS");
				showIps.checkable = true;
				showIps.checked = ipsShown;
				showIps.setIcon(R.drawable.ips_show);
				//
				MenuItemImpl showIpsP = menu.addItem(999103, "Show IPS %");
				showIpsP.checkable = true;
				showIpsP.checked = config.hasOption("display_library", "ipsperc");
				showIpsP.setIcon(R.drawable.ips_show);
			}
			//
			String sc = null;
			// "Send User Key" appears only when the config holds a keyboard user_shortcut. A
			// missing entry leaves sc null.
			try {
				sc = config.configStore.getRequiredValue("keyboard","user_shortcut");
			} catch (ParameterFile.ParameterNotFoundException pe) {
			} catch (Exception e) {
				config.logError(e.getMessage());
			}
			if(sc!=null){
				MenuItemImpl shortcut = menu.addItem(999158,"Send User Key");
				shortcut.setIcon(R.drawable.userkey);
			}

		}
		else if(pcHardwareMenu){
			resetMenuState();
			hardwareMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//
			MenuItemImpl cpu = menu.addItem(999136, "CPU");
			cpu.setIcon(R.drawable.cpu);
			cpu.useCheckMark = true;
			//
			MenuItemImpl bios = menu.addItem(999137, "BIOS");
			bios.setIcon(R.drawable.chip);
			bios.useCheckMark = true;
			//
			MenuItemImpl video = menu.addItem(999145, "Video");
			video.setIcon(R.drawable.vga);
			video.useCheckMark = true;
			//
			MenuItemImpl sound = menu.addItem(999150, "Sound");
			sound.setIcon(R.drawable.sound);
			sound.useCheckMark = true;

			// Network is offered only when hasNoNicConflict passes. The network page checks the
			// same condition again.
			if(config.hasNoNicConflict()){
				//
				MenuItemImpl network = menu.addItem(999161, "Network");
				network.setIcon(R.drawable.network);
				network.useCheckMark = true;
			}
			//
			MenuItemImpl ports = menu.addItem(999177, "Ports");
			ports.setIcon(R.drawable.ports);
			ports.useCheckMark = true;

			MenuItemImpl inputDevices = menu.addItem(999135,"...");			
			inputDevices.useCheckMark = true;		
		}

		else if(videoMenu){
			resetMenuState();
			pcHardwareMenu = true;
			menu.needsReload = true;
			menu.items.clear();

			String vgaCard = config.getVgaExtension();
			MenuItemImpl vgaExt = menu.addItem(999146, "Video Card");
			vgaExt.setIcon(R.drawable.device_card);
			//
			MenuItemImpl update = menu.addItem(999147, "Vga Update Freq");
			update.setIcon(R.drawable.vga_freq);
			//
			MenuItemImpl realtime = menu.addItem(999148, "Vga Freq Realtime");
			realtime.setIcon(R.drawable.vga_freq);
			realtime.checkable = true;
			//
			boolean vgaRealtime = false;
			// Realtime counts as on unless the value is exactly "0". A missing parameter leaves it
			// off.
			try{
				vgaRealtime = !"0".equals(config.configStore.getRequiredValue("vga","realtime"));
			}
			catch(ParameterFile.ParameterNotFoundException pe){}
			catch(Exception e){config.logError(e.getMessage());}
			realtime.checked = vgaRealtime;
			//
			if(config.isPciEnabled()){
				MenuItemImpl pciVga = menu.addItem(999149, "PCI Connected");
				pciVga.setIcon(R.drawable.device_card);
				pciVga.checkable = true;
				pciVga.checked = config.hasVgaDevice(vgaCard);
				if(vgaCard.equals("Voodoo Banshee"))
					pciVga.enabled = false;
				boolean hasVoodoo = config.isVoodooEnabled();
				MenuItemImpl voodooEnabled = menu.addItem(999167, "Voodoo 3D Accel.");
				voodooEnabled.setIcon(R.drawable.voodoo);
				voodooEnabled.checkable = true;
				voodooEnabled.checked = hasVoodoo||vgaCard.equals("Voodoo Banshee");
				if(vgaCard.equals("Voodoo Banshee"))
					voodooEnabled.enabled = false;
				if(hasVoodoo && !vgaCard.equals("Voodoo Banshee")){
					MenuItemImpl voodooModel = menu.addItem(999168, "Voodoo Model");
					voodooModel.setIcon(R.drawable.voodoo);
				}
			}
		}
		else if(soundMenu){
			resetMenuState();
			pcHardwareMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//
			String sndCard = config.getSoundCard();
			MenuItemImpl sndCardExt = menu.addItem(999151, "Sound Card");
			sndCardExt.setIcon(R.drawable.device_card);
			//
			if(sndCard.equals("Sound Blaster 16")){
				MenuItemImpl dmaTimer = menu.addItem(999152, "DMA Timer");
				dmaTimer.setIcon(R.drawable.device_card);
			}
			//
			boolean speakerEnabled = false;
			MenuItemImpl spkEnabled = menu.addItem(999153, "Speaker Enabled");
			spkEnabled.setIcon(R.drawable.sound);
			spkEnabled.checkable = true;
			try{
				// The speaker state is read from plugin_ctrl first, then from the speaker
				// section's "enabled". With both missing it stays unchecked.
				try{
					speakerEnabled = !"0".equals(config.configStore.getRequiredValue("plugin_ctrl","speaker"));
				}catch(ParameterFile.ParameterNotFoundException pe){
					try{
						speakerEnabled = !"0".equals(config.configStore.getRequiredValue("speaker", "enabled"));
					}catch(ParameterFile.ParameterNotFoundException pe1){}
				}
			}
			catch(Exception e){config.logError(e.getMessage());}
			spkEnabled.checked = speakerEnabled;		
			//
			MenuItemImpl syncAudioItem = menu.addItem(999182, "Force Audio Sync"); 
			syncAudioItem.setIcon(R.drawable.sound);
			syncAudioItem.checkable = true;
			syncAudioItem.checked = forceSyncAudio;			
		}
		else if(inputMenu){
			resetMenuState();
			pcHardwareMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//
			MenuItemImpl mouseType = menu.addItem(999143, "Mouse Type");
			mouseType.setIcon(R.drawable.mouse);
			//
			MenuItemImpl keyparams = menu.addItem(999144, "Keyboard Params");
			keyparams.setIcon(R.drawable.keyboard);
		}
		else if(portsMenu){
			resetMenuState();
			pcHardwareMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//
			MenuItemImpl serialPorts = menu.addItem(999174, "Serial Ports");
			serialPorts.setIcon(R.drawable.port);
			//
			MenuItemImpl parallelPorts = menu.addItem(999175, "Parallel Ports");
			parallelPorts.setIcon(R.drawable.port);
			//
			String cpu = getCpu();
			// USB Ports is offered only for 586 and later CPU levels.
			if(cpu.equals("586")||cpu.equals("686")||cpu.equals("686X64")){
				MenuItemImpl usbPorts = menu.addItem(999176, "USB Ports");
				usbPorts.setIcon(R.drawable.usbport);
			}
			//
			MenuItemImpl unmapped = menu.addItem(999178, "Unmapped (APM shutdown, ...)");
			unmapped.checkable = true;
			unmapped.checked = config.getPluginFlag("unmapped",false);
			unmapped.setIcon(R.drawable.device_card);			
		}
		else if(cpuMenu){
			resetMenuState();
			pcHardwareMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//
			addCpuOptions(new ArrayList<String>());
			MenuItemImpl level = menu.addItem(999138, "CPU Level");
			level.setIcon(R.drawable.cpu);
			//			
			MenuItemImpl levelModel = menu.addItem(999139, "CPU Model");
			levelModel.setIcon(R.drawable.cpu);
			//
			String model = config.getCpuModel();
			// Quantum is offered for more than one CPU. The count is the product of the
			// colon-separated numbers in cpu count; "2:2:1" gives 4. A bad number stops the loop
			// with the product so far. A model that passes isBudgetCpu always shows the item.
			boolean multiCpu = false;
			if(model==null||!config.isBudgetCpu(config.toDisplayCpuModel(model))){
				int count = 1;
				try{
					String value = config.configStore.getRequiredValue("cpu","count");
					if(value!=null){
						String[] tokens = value.split(":");
						for(String token:tokens)
							count*=Integer.parseInt(token);
					}
				}catch(ParameterFile.ParameterNotFoundException pe){
				}catch(NumberFormatException ne){
				}catch(Exception e){config.logError(e.getMessage());}				
				if(count>1) multiCpu = true;
			}
			else{
				multiCpu = true;
			}
			if(multiCpu){
				MenuItemImpl quantum = menu.addItem(999173,"Quantum");
				quantum.setIcon(R.drawable.cpu);
			}
			//						
			MenuItemImpl cpuidLimit = menu.addItem(999140,"Limit CPUID=2");
			cpuidLimit.checkable = true;
			cpuidLimit.checked = "1".equals(config.getCpuOption("cpuid_limit_winnt"));
			String cpu = getCpu();
			// "MWAIT is NOP" is offered only for 686 and 686X64.
			if(cpu.equals("686")||cpu.equals("686X64")){
				MenuItemImpl mwaitNop = menu.addItem(999181,"MWAIT is NOP");
				mwaitNop.checkable = true;
				mwaitNop.checked = "1".equals(config.getCpuOption("mwait_is_nop"));
			}
		}
		else if(biosMenu){
			resetMenuState();
			pcHardwareMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//
			MenuItemImpl biosMachine = menu.addItem(999141, "BIOS");
			biosMachine.setIcon(R.drawable.chip);
			//
			MenuItemImpl biosVga = menu.addItem(999142, "BIOS (Video)");
			biosVga.setIcon(R.drawable.chip);
			//
			MenuItemImpl fastBoot = menu.addItem(999183, "Fast Boot");
			fastBoot.checkable = true;
			fastBoot.checked = config.hasOption("romimage", "fastboot");
		}
		else if(hardwareMenu){
			resetMenuState();
			mainMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//
			MenuItemImpl cpuips = menu.addItem(999127, "CPU IPS");
			cpuips.setIcon(R.drawable.ips_set);
			//
			MenuItemImpl ram = menu.addItem(999130, "RAM");
			ram.setIcon(R.drawable.ram);
			//
			MenuItemImpl clocksync = menu.addItem(999128, "Clock Sync");
			clocksync.setIcon(R.drawable.sync_set);
			//
			MenuItemImpl pcHardware = menu.addItem(999134, "PC Hardware");
			pcHardware.setIcon(R.drawable.hardware_edit);
			pcHardware.titleStyle |= 1;
			pcHardware.useCheckMark = true;
			//
			MenuItemImpl configMode = menu.addItem(999118, "...");
			configMode.useCheckMark = true;
		}
		else if(configMenu){
			resetMenuState();
			hardwareMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//
			MenuItemImpl clockTime = menu.addItem(999129, "Boot Date/Time");
			clockTime.setIcon(R.drawable.calendar);
			//
			MenuItemImpl configEdit = menu.addItem(999119, "Manual Config.");
			configEdit.setIcon(R.drawable.config_manual);
			configEdit.useCheckMark = true;
		}
		else if(configEditMenu){
			resetMenuState();
			hardwareMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//			
			if(!shortcutLaunch){
				MenuItemImpl config = menu.addItem(999155, "Change Config.");
				config.setIcon(R.drawable.config_new);
			}
			//
			MenuItemImpl configEdit = menu.addItem(999154, "Edit Config.");
			configEdit.setIcon(R.drawable.config_edit);
			//
			MenuItemImpl helpConfig = menu.addItem(999156, "Help Config.");
			helpConfig.setIcon(R.drawable.config_help);
		}
		else if(networkMenu){
			resetMenuState();
			pcHardwareMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			//
			if(config.hasNoNicConflict()){
				MenuItemImpl nic = menu.addItem(999162, "Network Card");			
				nic.setIcon(R.drawable.device_card);
				//
				MenuItemImpl ethmode = menu.addItem(999163, "Host Network (internet)");
				ethmode.setIcon(R.drawable.network_inet);
				ethmode.checkable = true;
				boolean ethEnabled = false;
				String nicCard = config.getNetworkCard();
				// Host networking counts as on only when the card's ethmod is "slirp". Other cards
				// leave it off.
				try{
					String paramName;
					if(nicCard.equals("NE2000 ISA")||nicCard.equals("NE2000 PCI")){
						paramName = "ne2k";
						ethEnabled = "slirp".equals(config.configStore.getRequiredValue(paramName,"ethmod"));
					}
					else if(nicCard.equals("E1000 (PCI)")){
						paramName = "e1000";
						ethEnabled = "slirp".equals(config.configStore.getRequiredValue(paramName,"ethmod"));
					}
				}catch(ParameterFile.ParameterNotFoundException pe){
				}catch(Exception e){config.logError(e.getMessage());}				
				ethmode.checked = ethEnabled;
			}
		}
		else if(runMenu){
			// The run page, like the main page, sets no parent flag.
			resetMenuState();
			menu.needsReload = true;
			menu.items.clear();
			//
			MenuItemImpl suspend = menu.addItem(999122, "Suspend");
			suspend.setIcon(R.drawable.suspend);
			//
			MenuItemImpl reset = menu.addItem(999124, "Reset (Soft)");
			reset.setIcon(R.drawable.resetsw);
			//
			MenuItemImpl resetHw = menu.addItem(999123, "Reset (Hard)");
			resetHw.setIcon(R.drawable.resethw);
			//
			MenuItemImpl screenshot = menu.addItem(999125, "Screenshot");
			screenshot.setIcon(R.drawable.sdl_screenshot);
		}
		else if(drivesMenu){
			resetMenuState();
			mainMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			boolean fdEnabled = config.hasFloppy();
			boolean cdEnabled = config.hasCdrom();
			// Each inserted-image check chooses between the "inserted" and empty icons. Floppy and
			// CD-ROM are disabled when the config has no such drive.
			boolean fdInserted = config.readFloppyImage(null);
			boolean cdInserted = config.readCdromImage(null);
			//
			MenuItemImpl boot_seq = menu.addItem(999131, "Boot Sequence");
			boot_seq.setIcon(R.drawable.boot_order);
			//
			MenuItemImpl floppy = menu.addItem(999109, "Floppy");
			floppy.setIcon(fdInserted?R.drawable.floppy_inserted:R.drawable.floppy);
			floppy.enabled = fdEnabled;
			//
			MenuItemImpl cdrom = menu.addItem(999110, "CD Rom");
			cdrom.setIcon(cdInserted?R.drawable.cdrom_inserted:R.drawable.cdrom);
			cdrom.enabled = cdEnabled;
			//
			MenuItemImpl hard_disk = menu.addItem(999108, "Hard Disk");
			hard_disk.setIcon(R.drawable.drives_disk);
			hard_disk.useCheckMark = true;
			//
			if(fdEnabled){
				MenuItemImpl create_floppy = menu.addItem(999113,"Create Floppy");
				create_floppy.setIcon(R.drawable.create_floppy);
			}
		}
		else if(hardDiskMenu){
			resetMenuState();
			drivesMenu = true;
			menu.needsReload = true;
			menu.items.clear();
			// Create and Convert appear only with at least one hard disk. Convert is disabled on
			// devices with 1024 MB or less.
			boolean hdEnabled = config.hasPrimaryDisk();
			boolean hdEnabledSec = config.hasSecondaryDisk();
			boolean vvfatEnabled = config.hasVvfatDisk();
			//
			MenuItemImpl hard_disk = menu.addItem(999111, "Hard Disk");	
			hard_disk.setIcon(hdEnabled && config.readPrimaryDisk(null,null,null)?R.drawable.disk_inserted:R.drawable.disk);
			hard_disk.enabled = hdEnabled;
			//
			MenuItemImpl hard_disk2 = menu.addItem(999112, "2nd Hard Disk");	
			hard_disk2.setIcon(hdEnabledSec && config.readSecondaryDisk(null,null, null)?
					R.drawable.disk_inserted:R.drawable.disk);
			hard_disk2.enabled = hdEnabledSec;
			//
			MenuItemImpl temp_disk = menu.addItem(999116, "Shared Disk (Host Dir.)");	
			temp_disk.setIcon(vvfatEnabled && config.readVvfatDisk(null, null)?R.drawable.shared_disk_enabled:R.drawable.shared_disk);
			temp_disk.enabled = vvfatEnabled;
			//
			if(hdEnabled||hdEnabledSec){
				MenuItemImpl create_disk = menu.addItem(999114,"Create Hard Disk");
				create_disk.setIcon(R.drawable.create_disk);
				//
				MenuItemImpl convert_disk = menu.addItem(999115,"Convert Hard Disk");
				convert_disk.setIcon(R.drawable.convert_disk);
				if(totalMemMb<=1024)
					convert_disk.enabled = false;
			}
		}
		else{
			super.shouldShow(menu);
		}
		return true;
	}

	/**
	 * Root entries added to the base menu. Their ids open the run page and the settings main page.
	 */
	@Override
	public void addRootItems(OptionsMenu menu){
		MenuItemImpl runOptions = menu.addItem(999121, "Run Options");
		runOptions.setIcon(R.drawable.running);
		runOptions.useCheckMark = true;
		MenuItemImpl settingsItem = menu.addItem(999100, "Settings");
		settingsItem.setIcon(R.drawable.iconsmall);
		settingsItem.useCheckMark = true;
	}

	/**
	 * Handles command messages by arg1, and other values go to the base class. 101 marks the
	 * emulation as started. 102 converts a screenshot. 110 to 112 drive the checkpoint progress
	 * dialog.
	 */
	@Override
	public boolean handleCommand(Message msg) {
		switch(msg.arg1){
		case 101:
			started = true;
			if(isSoftKeyboardAllowed()&&isPortrait()){
				showSoftKeyboard();
			}
			else if(isPortrait()&&!isInWindowedMode()){
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);			
				imm.showSoftInput(getCurrentFocus(), 0);
			}
			// The native status bar and IPS display are changed by toggles, so stored "off"
			// preferences are applied by toggling once at start.
			if(!showStatusbar){
				JavaInterfaceLbochs.toggleScreen();
			}
			if(ipsAvailable && !ipsShown){
				JavaInterfaceLbochs.toggleShowIps();
			}
			return true;
		case 102:{
			// Converts the raw screenshot into a timestamped PNG in the screenshot directory
			FileOutputStream os = null;
			// The raw file is the app name with whitespace runs replaced by "_", plus ".bmp". For
			// example, "My PC" gives "My_PC.bmp" and a PNG named "My_PC_" plus a yyyyMMddHHmmss
			// timestamp. The .bmp is deleted only after compress returns without throwing.
			String path = getExternalFilesDir(null).getAbsolutePath()+"/"+appName.replaceAll("(\\s+)","_")+".bmp";
			final DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			boolean converted=false;
			File f = new File(path);
			if(f.exists()){
				String screenFile = f.getName().substring(0,f.getName().lastIndexOf('.'))+
						"_"+df.format(new Date())+".png";
				Bitmap bitmap = BitmapFactory.decodeFile(path);								
				if(bitmap!=null){
					try{	
						File screenFileP = new File(screenshotDir,screenFile);
						os = new FileOutputStream(screenFileP);
						// PNG is lossless, so the quality argument 0 has no effect on the output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
						f.delete();
						converted = true;					
					}
					catch(Exception e){
						converted = false;
					}
					finally{
						if(os!=null){
							try {os.close();}catch(Exception e){}
						}
					}
				}
			}		
			if(converted)
				Toast.makeText(messenger.activity, "Screenshot saved", Toast.LENGTH_SHORT).show();			
			return true;
		}
		case 110:
		case 112:
			// 110 and 112 end a save or restore. Dismissal and the orientation unlock are posted
			// to the handler's thread.
			handler.post(new Runnable(){
				@Override
				public void run(){
					checkpointDialog.dismiss();
					checkpointDialog = null;
					lockOrientation(false);
				}
			});
			return true;
		case 111:
			// 111 starts a restore. Orientation is locked while the progress dialog is shown.
			lockOrientation(true);
			checkpointDialog = ProgressDialog.show(this, appName, "Restoring checkpoint...");
			return true;
		default:
			return super.handleCommand(msg);
		}
	}

	/**
	 * Returns true for a first install or major change, which also sets firstRun and
	 * installSamples, and true for a plain update. Any exception is logged and shown, and the
	 * method then returns false.
	 */
	@Override
	public boolean needsInitialSetup() {
		try{
			if(installer.isMajorChange()||installer.firstInstall){
				firstRun = true;
				installSamples = true;
				return true;
			}
			else if(installer.needsUpdate()){
				return true;
			}
		}
		catch(Exception e){
			Log.e(getClass().getSimpleName(),"ERROR ",e);
			messenger.showError(e.getMessage());
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "1.0";
		}		
		// With saved state, shortcutLaunch is false even if the intent came from a shortcut.
		shortcutLaunch = savedInstanceState==null?getIntent().getBooleanExtra("shortcut",false):false;

		mousePadEnabled = true;
		keyPadEnabled = true;

		// config is built for the default file here. onSetupComplete rebuilds it if a different
		// file is in use.
		defaultConfigFile = getDefaultConfigFile();
		configFile = defaultConfigFile;
		appName = getAppName();
		config = new BochsConfig(this, configFile);

		try {
			installer = new AssetExtractor(this, versionName);
		} catch (IOException e) {
			messenger.showError(e.getMessage());
		}

		// Below API 26 pinShortcutSupported keeps its default of true.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			pinShortcutSupported = getApplicationContext().getSystemService(ShortcutManager.class).isRequestPinShortcutSupported();

		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		// totalMem is in bytes, and 1024*1024 converts it to MiB. maxRamMb becomes 2048 above 4096
		// MB, 1024 above 3072 MB, 512 above 2048 MB, and 256 otherwise. For example, 6000 MB gives
		// 2048, and 3000 MB gives 512.
		totalMemMb = memoryInfo.totalMem/(1024*1024);
		maxRamMb = totalMemMb>4096?2048:(totalMemMb>3072?1024:(
				totalMemMb>2048?512:256));

		super.onCreate(savedInstanceState);

	}
	
	/**
	 * Leaving the foreground while running: unless suspending on stop, the config editor is open or
	 * notifications are off, a keep-alive service and notification are started. A checkpoint dialog
	 * being open blocks this except when running in the background.
	 */
	@Override
	public void onStop(){
		if(!isFinishing() && started){
			if(!stopSuspend && !configEditorOpen && useNotification && (checkpointDialog==null || runInBackground)){
				if(runInBackground){
					// In background mode the notification says the system is running, otherwise
					// that it is paused. Both use the shortcut icon as the large icon.
					Bitmap largeIcon = getShortcutIcon();
					ServiceKeepAlive.mainActivity = this;
					ServiceKeepAlive.largeIcon = largeIcon;
					ServiceKeepAlive.iconRes = R.drawable.anim_notification_run;
					ServiceKeepAlive.title = appName;
					ServiceKeepAlive.contentText = "System running";
				}
				else{
					Bitmap largeIcon = getShortcutIcon();
					ServiceKeepAlive.mainActivity = this;
					ServiceKeepAlive.largeIcon = largeIcon;
					ServiceKeepAlive.iconRes = R.drawable.back_paused;
					ServiceKeepAlive.title = appName;
					ServiceKeepAlive.contentText = "System paused";
				}
				startService(new Intent(this, ServiceKeepAlive.class));
				keepAliveRunning = true;
				ComponentName cn = new ComponentName(this,ServiceKeepAlive.class);
				JobScheduler job = 
						(JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
				// The job uses id 1, the same id stopKeepAlive cancels, with a 10000 ms period.
				job.schedule(new JobInfo.Builder(1,cn).
						setPeriodic(10000).
						build());
				
			}			
			// The native side keeps running only when background running is on and the config
			// editor is not open.
			JavaInterfaceLbochs.handlePause(runInBackground && !configEditorOpen);
		}
		super.onStop();	
	}

	/**
	 * Picture-in-picture is allowed only while neither the config editor nor the options menu is
	 * showing.
	 */
	@Override
	public boolean isPipAllowed(){
		return !configEditorOpen && !optionsMenu.showing;
	}

	@Override
	public void onSetupComplete(){
		super.onSetupComplete();

		// Paths are resolved after the base setup. workingDir comes from settings or from the
		// config file's directory.
		configFile = getConfigFile();
		configDir = getConfigDir();
		workingDir = getWorkingDir();

		File cFile = new File(configFile);
		// A missing config file falls back to the default, and that choice is written to
		// config.config.
		if (!cFile.exists()) {
			messenger.showMessage("Config file " + configFile + " not found!", null);
			configFile = defaultConfigFile;
			saveConfig(configFile);
		}
		// onCreate already built a BochsConfig for the default path, so it is rebuilt only when
		// another file is in use.
		if (!defaultConfigFile.equals(configFile)) {
			config = new BochsConfig(this, configFile);
		}

		// Each stored preference replaces its field default only when its key is present. For
		// example, with no "useQwerty" key the overlay stays enabled.
		if (settings.properties == null)
			settings.loadAll();
		String p = settings.properties.getProperty("useQwerty");
		if (p != null) {
			useQwerty = Boolean.parseBoolean(p);
		}
		p = settings.properties.getProperty("useQwertyWindow");
		if (p != null) {
			useQwertyWindow = Boolean.parseBoolean(p);
		}
		p = settings.properties.getProperty("fullKeypad");
		if (p != null) {
			fullKeypad = Boolean.parseBoolean(p);
		}
		p = settings.properties.getProperty("showSB");
		if (p != null) {
			showStatusbar = Boolean.parseBoolean(p);
		}
		p = settings.properties.getProperty("showIPS");
		if (p != null) {
			ipsShown = Boolean.parseBoolean(p);
		}
		p = settings.properties.getProperty("useNotification");
		if (p != null) {
			useNotification = Boolean.parseBoolean(p);
		}
		p = settings.properties.getProperty("stopSuspend");
		if (p != null) {
			stopSuspend = Boolean.parseBoolean(p);
		}
		// runInBackground forces notifications on, overriding the stored value.
		if(runInBackground)
			useNotification = true;
		p = settings.properties.getProperty("fastKeybLand");
		if (p != null) {
			fastKeyboardLand = Boolean.parseBoolean(p);
		}
		p = settings.properties.getProperty("sdlMixerVolume");
		if (p != null) {
			mixerVolume = Integer.parseInt(p);
		}
		p = settings.properties.getProperty("sdlAudioBufferSize");
		if (p != null) {
			Integer.parseInt(p);
		}

		p = settings.properties.getProperty("fixAr43");
		if (p != null) {
			fixAr43 = Boolean.parseBoolean(p);
		}
		p = settings.properties.getProperty("forceSyncAudio");
		if (p != null) {
			forceSyncAudio = Boolean.parseBoolean(p);
		}
		// With no stored "fittingType", screenFitting becomes 3.
		p = settings.properties.getProperty("fittingType");
		if (p == null) {
			screenFitting = 3;
		}

		ValidityItf.setAppCtx(this, this.getPackageManager());
		String cSync = config.getClockSync();
		// A clock sync value other than the two offered choices is replaced by "realtime &
		// rtcsync".
		List<String> clockSyncOptions = Arrays.asList(new String[]{"slowdown", "realtime & rtcsync"});
		if(!clockSyncOptions.contains(cSync))
			config.setClockSync("realtime & rtcsync");
		int guestRam = Integer.parseInt(config.getMemoryOption("guest"));
		int hostRam = Integer.parseInt(config.getMemoryOption("host"));
		// RAM clamp. Guest RAM is capped at 8192 MB and host RAM at guest RAM. If they still
		// differ, host RAM is clamped to maxRamMb and raised to at least 64, or to guest RAM when
		// guest RAM is 64 or less. For example, with guest 4096, host 3000 and maxRamMb 1024, the
		// result is guest 4096 and host 1024. Values that change, also when capping makes them equal,
		// are written to the config; equal values such as 4096 and 4096 are left as they are.
		int guestRamSanitized = guestRam > 8192?8192:guestRam;
		int hostRamSanitized = hostRam > guestRamSanitized?guestRamSanitized:hostRam;
		if(hostRamSanitized!=guestRamSanitized){
			int maxHostRam = maxRamMb;
			int minHostRam = 64;
			hostRamSanitized = hostRamSanitized > maxHostRam?
					maxHostRam:hostRamSanitized;
			hostRamSanitized = hostRamSanitized < minHostRam?
					(guestRamSanitized<=minHostRam?guestRamSanitized:minHostRam):hostRamSanitized;
		}
		if(guestRamSanitized != guestRam || hostRamSanitized != hostRam){
			config.setMemory(guestRamSanitized, hostRamSanitized);
		}
		if(mixerVolume==0)
			Toast.makeText(messenger.activity, "Warning: Audio Mixer Volume is 0", Toast.LENGTH_SHORT).show();
		JavaInterfaceLbochs.setSdlMixerVolume(mixerVolume);
		SDLActivityExtItf.setManageTouchMouseButtons(true);
		SDLActivityExtItf.setScreenAR43(fixAr43);
		if(installer.isMajorChange()||installer.needsUpdate())
			ValidityItf.resD();
		final String title = getAppName();
		if(!ValidityItf.checkD()){
			String d = ValidityItf.getD();
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.US);
			new AlertDialog.Builder(this)
			.setTitle(title)
			.setCancelable(false)
			.setMessage("This is an obsolete and unsupported version.\n"+"Application expired on "+d+".")
			.setPositiveButton("Ok", new FinishOnClickListener(Lbochs.this))
			.show();
		}else{
			String d = ValidityItf.getD();
			if(d.length()!=0){
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.US);
				try{
					Date dd = sdf.parse(d);
					Date currentDate = new Date();		
					// Remaining days are the truncated day difference between the parsed date and
					// now, plus one. For example, 10.5 days ahead gives 11. The warning appears
					// only for 1 to 30.
					long rem = TimeUnit.DAYS.convert(dd.getTime()-currentDate.getTime(), TimeUnit.MILLISECONDS)+1;
					if(rem>0 && rem<=30){
						new AlertDialog.Builder(this)
						.setTitle(title)
						.setCancelable(false)
						.setMessage("This is an obsolete and unsupported version.\n"+
								"Application will expire on "+d+".\n"+
								"(~"+rem+" remaining days)")
						.setPositiveButton("Ok", new DismissOnClickListener())
						.show();
					}
				}catch(ParseException pe){}
			}
		}
		final String title1 = getAppName();
		if(!ValidityItf.checkS()){
			new AlertDialog.Builder(this)
			.setTitle(title1)
			.setCancelable(false)
			.setMessage("Installation Error\n"+"Application can't start")
			.setPositiveButton("Ok", new DelayedFinishOnClickListener(Lbochs.this))
			.show();
		}
		
		// Computed here because workingDir and appName are now final for this run.
		checkpointDir = workingDir+appName;
		keyboardOverlay = new PcKeyboardController(this);
		keyboardOverlay.keyRepeat = true;
		// The pointer starts hidden and the overlay disabled. setPointerVisible switches both
		// together later.
		pointerVisible = false;

		SDLActivity.getSurface().setPointerIcon(getSDLPointerIcon());
		keyboardOverlay.enabled = false;
		JavaInterface.setAppWorkDir(workingDir);
		//check disk
		if(config.hasPrimaryDisk()){
			StringBuffer pBuffer = new StringBuffer();
			if(config.readPrimaryDisk(pBuffer, null, null)){							
				File f = new File(resolvePath(pBuffer.toString()));
				if(!f.getName().equals(null)){
					if(!f.exists() || !f.canWrite()){
						config.setPrimaryDisk(null, null, null,false);
						Toast.makeText(messenger.activity, "Invalid disk - disabled", Toast.LENGTH_SHORT).show();
					}
				}
			}				
		}
		if(config.hasSecondaryDisk()){
			StringBuffer pBuffer = new StringBuffer();
			if(config.readSecondaryDisk(pBuffer, null, null)){							
				File f = new File(resolvePath(pBuffer.toString()));
				if(!f.exists() || !f.canWrite()){
					config.setSecondaryDisk(null, null, null,false);
					Toast.makeText(messenger.activity, "Invalid disk - disabled", Toast.LENGTH_SHORT).show();
				}
			}				
		}
		if(config.hasFloppy()){
			StringBuffer pBuffer = new StringBuffer();
			if(config.readFloppyImage(pBuffer)){							
				File f = new File(resolvePath(pBuffer.toString()));
				if(!f.getName().equals(null)){
					if(!f.exists() || !f.canRead()){
						config.setFloppyImage(null,null, false,false);
						Toast.makeText(messenger.activity, "Invalid floppy - disabled", Toast.LENGTH_SHORT).show();
					}
				}
			}				
		}
		if(config.hasCdrom()){
			StringBuffer pBuffer = new StringBuffer();
			if(config.readCdromImage(pBuffer)){							
				File f = new File(resolvePath(pBuffer.toString()));
				if(!f.getName().equals(null)){
					if(!f.exists() || !f.canRead()){
						config.setCdromImage(null, false);
						Toast.makeText(messenger.activity, "Invalid CD - disabled", Toast.LENGTH_SHORT).show();
					}
				}
			}	
		}
		if(config.hasVvfatDisk()){
			StringBuffer pBuffer = new StringBuffer();
			if(config.readVvfatDisk(pBuffer, null)){							
				File f = new File(resolvePath(pBuffer.toString()));
				if(!f.exists() || !f.canWrite()){
					config.setVvfatDisk(null, null, false);
					Toast.makeText(messenger.activity, "Invalid shared disk - disabled", Toast.LENGTH_SHORT).show();
				}
			}	
		}
		// ipsAvailable starts true, so a read exception keeps the IPS items available.
		boolean ipsAvailable = true;
		try {
			String value = config.configStore.readValue("display_library");
			if(value==null || value.contains("hideIPS"))
				ipsAvailable = false;
		} catch (Exception e) {
			config.logError(e.getMessage());
		}
		this.ipsAvailable = ipsAvailable;
		//
		if(installer.firstInstall){
			messenger.showToast(Build.CPU_ABI+" Target CPU", false);				
		}
		//
		if(configRenamed){
			Toast.makeText(messenger.activity, "Old config file renamed", Toast.LENGTH_SHORT).show();
		}	


		// Stored keypad, mixer-repeat and audio-sync preferences are pushed to the native side.
		JavaInterfaceLbochs.setDefaultKeypad(fullKeypad);
		SDLActivityExtItf.setMousePadKeyPadKeyRepeatEnabled(true);		
		JavaInterfaceLbochs.setForceSyncAudio(forceSyncAudio);

	}

	/**
	 * Overlay input is enabled only while the pointer is visible.
	 */
	@Override	
	public void setPointerVisible(final boolean enable){
		pointerVisible = enable;
		SDLActivity.getSurface().setPointerIcon(getSDLPointerIcon());		
		keyboardOverlay.enabled = enable;
	}

	/**
	 * Without the overlay, the system input method is toggled. With it, the view's actual
	 * visibility decides whether to hide or show, and keyboardVisible is kept in step.
	 */
	@Override
	public void toggleKeyboard() {
		if(!isSoftKeyboardAllowed()){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		else{
			boolean keyboardVisible = keyboardOverlay.view.getVisibility() == View.VISIBLE;
			if(keyboardVisible){
				keyboardOverlay.hide();
				this.keyboardVisible = false;
			}
			else{
				showSoftKeyboard();
				this.keyboardVisible = true;
			}
		}
	}

	/**
	 * On first run, bios.zip and bxrc.txt are copied to internal storage and the default config
	 * path is recorded. The source archives are extracted on every call.
	 */
	@Override
	public void loadInitialData() throws IOException {
		if(firstRun){
			final String[] internalAssets = {
					"bios.zip",
					"bxrc.txt"
			};
			installer.filesDir = installer.activity.getFilesDir().getAbsolutePath();
			for(String asset:internalAssets){
				installer.copyAsset(asset);
			}
			saveConfig(defaultConfigFile);
		}
		final String[] sourceAssets = {
				"bochs_src.tgz",
				"bochs_src.txt",
		};
		installer.extractAssets(sourceAssets);
		if(installSamples){
			final String[] sampleImages = {
					"FREEDOS.FD",
					"CDROM.ISO",
			};
			// Sample images are replaced, but sample disks are extracted with replaceExisting off,
			// so existing ones are kept.
			installer.extractAssets(sampleImages);
			installer.replaceExisting = false;
			final String[] sampleDisks = {
					"LBOCHS.HD",
					"DISKFAT",
			};
			installer.extractAssets(sampleDisks);

			String extDir = installer.activity.getExternalFilesDir(null).getAbsolutePath();
			String configPath = extDir+"/lbochs.bxrc";
			String extractedPath = configPath.endsWith(".zip")?
					configPath.substring(0, configPath.lastIndexOf(".zip")):configPath;				
			configRenamed = new File(extractedPath).exists();

			// The sample config is extracted with backupExisting set. configRenamed records
			// whether a file was already there.
			installer.backupExisting = true;
			final String[] configAssets = {
					"lbochs.bxrc",
			};
			installer.extractAssets(configAssets);					 

			// Sample memory follows device RAM: 256 MB from 2048 MB, 128 MB from 1024 MB, else 64.
			// For example, 1500 MB gives 128 for both guest and host.
			int memLimit = 64;
			if(totalMemMb>=2048){
				memLimit = 256;
			}
			else if(totalMemMb>=1024){
				memLimit = 128;
			}				
			config.setMemory(memLimit, memLimit);
		}
	}

	/**
	 * Orientation stays locked and the dialog stays up until handleCommand receives 110 or 112.
	 * The directory is created first, so getArguments adds -r on the next start.
	 */
	public void saveCheckpoint(){
		lockOrientation(true);
		checkpointDialog = ProgressDialog.show(this, appName, "Saving checkpoint...");
		File cDir = new File(checkpointDir);
		if(!cDir.exists())
			cDir.mkdirs();
		JavaInterfaceLbochs.saveSimState(checkpointDir);
	}

	/**
	 * A shortcut launch with a "CPU" extra offers only that level. Otherwise all five levels are
	 * listed.
	 */
	public void addCpuOptions(List<String> options){	
		if(shortcutLaunch){
			String cpu = getIntent().getStringExtra("CPU");
			if(cpu!=null){
				options.add(cpu);
				return;
			}
		}
		options.add("386");
		options.add("486");
		options.add("586");
		options.add("686");
		options.add("686X64");
	}

	/**
	 * Returns everything up to and including the last "/"; for example, "/a/b/c.bxrc" gives
	 * "/a/b/". A path without "/" gives "".
	 */
	public String getConfigDir(){
		return getConfigFile().substring(0,(getConfigFile().lastIndexOf("/")+1));
	}

	/**
	 * The shortcut path comes first, then the first line of private config.config. A missing file or
	 * empty line gives the default config.
	 */
	public String getConfigFile(){
		if(shortcutLaunch){
			String cfgFilePath = getIntent().getStringExtra("cfgFilePath");
			if(cfgFilePath!=null)
				return cfgFilePath;
		}
		BufferedReader br = null;
		String line = null;
		// Reads only the first line of the private file config.cfg written by saveConfig. Any
		// IOException, including a missing file, leaves line null.
		try {
			br = new BufferedReader(
					new InputStreamReader(openFileInput("config.cfg")));
			line = br.readLine();
		} catch (IOException e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		
		return line==null||line.length()==0?getDefaultConfigFile():line;
	}

	public String getDefaultConfigFile() {
		return getExternalFilesDir(null).getAbsolutePath()+"/lbochs.bxrc";
	}

	/**
	 * For example, "disk.img" becomes workingDir plus "disk.img". "/x/disk.img" is returned
	 * unchanged, and null or "" gives workingDir itself.
	 */
	public String resolvePath(String path){
		return path==null||path.length()==0?workingDir:
			(!path.startsWith("/")?workingDir+path:path);
	}
	
	/**
	 * An all-digit "shortcutIconPath" extra is a resource id. Any other value is a file path,
	 * scaled to the notification large-icon size. Without the extra, the app icon is used.
	 */
	public Bitmap getShortcutIcon(){
		if(shortcutIcon==null){
			if(shortcutLaunch && getIntent().hasExtra("shortcutIconPath")){
				String iconRes = getIntent().getStringExtra("shortcutIconPath");
				if(iconRes.matches("(\\d)+")){
					int iconResId = Integer.parseInt(iconRes);
					shortcutIcon = BitmapFactory.decodeResource(getResources(), iconResId);
				}
				else{
					shortcutIcon = BitmapFactory.decodeFile(iconRes);
					// A missing or undecodable file leaves no large icon.
					if(shortcutIcon!=null)
						shortcutIcon = Bitmap.createScaledBitmap(shortcutIcon,
	                        getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
	                        getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
	                        true);
				}
			}
			else
				shortcutIcon = BitmapFactory.decodeResource(getResources(), R.drawable.iconsmall);
		}
		return shortcutIcon;
	}
	
	/**
	 * Removes every occurrence of workingDir, not only a leading one. With workingDir "/a/",
	 * "/a/b.img" gives "b.img"; null or "" gives "".
	 */
	public String toRelativePath(String path){
		return path==null||path.length()==0?"":path.replace(workingDir, "");
	}

	/**
	 * The help config file is opened read-only in the same EditConfig activity, chosen by
	 * "viewType".
	 */
	public void showHelp(){
		Intent intent = new Intent(this, EditConfig.class);
		intent.putExtra("viewType", "help");
		intent.putExtra("helpCfgFilePath", getFilesDir().getAbsolutePath()+"/"+getResources().getString(R.string.help_cfg_file_name));
		startActivity(intent);
	}

	/**
	 * Overwrites config.cfg with the path and no newline, so readLine in getConfigFile returns the
	 * whole path. A FileNotFoundException is ignored.
	 */
	public void saveConfig(String input) {
		PrintWriter pw = null;
		try {
			FileOutputStream fos = openFileOutput("config.cfg", MODE_PRIVATE);
			pw = new PrintWriter(fos);
			pw.write(input);
		} catch (FileNotFoundException e) {
		} finally {
			if (pw != null)
				pw.close();
		}
	}
	
	/**
	 * Shows the shortcut dialog. The local ShortcutDialog holds the widgets, and the listener
	 * handles clicks by view id: create, config search, icon search, the CPU radios and the x64
	 * box.
	 */
	public final void showCreateShortcutDialog(){
		class ShortcutDialog extends ChoiceDialog {
			public Bitmap iconBitmap;
			public String iconPath;
			public RadioGroup cpuGroup;
			public RadioButton rb386, rb486, rb586, rb686;
			public CheckBox x64Box;
			public ImageButton imageButton;
			public String configFile = Lbochs.this.configFile;

			public ShortcutDialog(Activity activity, int layoutId, String title, int[] buttonIds){
				super(activity, layoutId, title, Lbochs.this.getResources().getDrawable(R.drawable.iconsmall),
						buttonIds);
			}

			@Override
			public void initContent(){
				((TextView)findViewById(R.id.diagScConfigFile)).setText(Lbochs.this.configFile);
				((TextView)findViewById(R.id.diagScName)).setText(appName);

				x64Box = (CheckBox)findViewById(R.id.diagScX64);
				imageButton = (ImageButton) findViewById(R.id.diagScImageSearch);
				cpuGroup = (RadioGroup) findViewById(R.id.cpuRadios);
				// 686 is preselected, matching the default icon chosen in the rb686 branch.
				cpuGroup.check(R.id.rb686);
				rb386 = (RadioButton) findViewById(R.id.rb386);
				rb486 = (RadioButton) findViewById(R.id.rb486);
				rb586 = (RadioButton) findViewById(R.id.rb586);
				rb686 = (RadioButton) findViewById(R.id.rb686);
				// Each CPU choice gets a black background with its own 4-pixel border colour.
				GradientDrawable gd = new GradientDrawable();
				gd.setShape(GradientDrawable.RECTANGLE);
				gd.setColor(Color.BLACK);
				gd.setStroke(4, 0xFFFFFF00);
				rb386.setBackground(gd);
				gd = new GradientDrawable();
				gd.setShape(GradientDrawable.RECTANGLE);
				gd.setColor(Color.BLACK);
				gd.setStroke(4, 0xFF00FFFF);
				rb486.setBackground(gd);
				gd = new GradientDrawable();
				gd.setShape(GradientDrawable.RECTANGLE);
				gd.setColor(Color.BLACK);
				gd.setStroke(4, 0xFF00FF00);
				rb586.setBackground(gd);
				gd = new GradientDrawable();
				gd.setShape(GradientDrawable.RECTANGLE);
				gd.setColor(Color.BLACK);
				gd.setStroke(4, 0xFF0000FF);
				rb686.setBackground(gd);
				gd = new GradientDrawable();
				gd.setShape(GradientDrawable.RECTANGLE);
				gd.setColor(Color.BLACK);
				gd.setStroke(4, 0xFFFF00FF);
				x64Box.setBackground(gd);

			}			
		}
		final ShortcutDialog dialog = new ShortcutDialog(this,R.layout.dialog_shortcut,"Create Shortcut",
				new int[]{
						R.id.diagScButCreateSC,
						R.id.diagScSearch,
						R.id.diagScImageSearch,
						R.id.rb386,
						R.id.rb486,
						R.id.rb586,
						R.id.rb686,
						R.id.diagScX64,});
		dialog.showChoices(new ChoiceDialog.ChoiceListener(){
			@Override
			public boolean onChoice(int viewId){
				if(viewId==R.id.diagScButCreateSC){
					String configFile = ((TextView)dialog.findViewById(R.id.diagScConfigFile)).getText().toString();
					String shortcutName = ((TextView)dialog.findViewById(R.id.diagScName)).getText().toString();
					boolean copyFile = ((CheckBox)dialog.findViewById(R.id.diagScCheckCopy)).isChecked();
					String cpu = null;
					// The x64 box overrides the radios. With nothing checked, cpu stays null and
					// creation stops with an error.
					if(dialog.x64Box.isChecked()){
						cpu = "686X64";
					}
					else{
						int checkedId = ((RadioGroup)dialog.findViewById(R.id.cpuRadios)).getCheckedRadioButtonId();
						if(checkedId==R.id.rb386)
							cpu = "386";
						else if(checkedId==R.id.rb486)
							cpu = "486";
						else if(checkedId==R.id.rb586)
							cpu = "586";
						else if(checkedId==R.id.rb686)
							cpu = "686";
					}
					if(cpu==null){
						messenger.showError("CPU not defined");
						return false;
					}

					//Create new config file
					String newConfigFileFull = !configFile.startsWith("/")?configDir+"/"+configFile:configFile;
					final String iconRes = dialog.iconPath;
					final Bitmap bm = dialog.iconBitmap;
					// A copy is made only when the box is checked, with a 1024-char buffer. An
					// existing target aborts. Without a copy, configureCpu below rewrites the
					// chosen file in place.
					if(copyFile){
						File newFile;
						try {
							newFile = new File(newConfigFileFull);
							if(!newFile.exists()){
								newFile.createNewFile();
								FileReader in = new FileReader(Lbochs.this.configFile);
								FileWriter out = new FileWriter(newFile);
								int c;
								char[] buf = new char[1024];
								while((c = in.read(buf,0,1024))!=-1){
									out.write(buf,0,c);
								}
								out.close();
								in.close();
							}
							else{
								messenger.showError("File already exists!\nCopy Aborted");
								return false;
							}
						} catch (IOException e) {
							messenger.showError(e.getMessage());
							return false;
						}
					}
					//create new config
					BochsConfig shortcutConfig = new BochsConfig(Lbochs.this,newConfigFileFull);
					// The config's model is kept if it is listed for the chosen CPU. Otherwise the
					// CPU family label is used, as it is when the config names no model.
					String cpuModel = shortcutConfig.getCpuModel();
					if(cpuModel!=null){
						boolean found = false;
						for(String model:shortcutConfig.getCpuModelsFor(cpu)){
							if(model.equals(cpuModel)){
								found = true;
								break;
							}
						}
						if(!found)
							cpuModel = shortcutConfig.getCpuFamilyLabel(cpu);
						
					}else{
						cpuModel = shortcutConfig.getCpuFamilyLabel(cpu);
					}
					shortcutConfig.configureCpu(cpu,cpuModel);
					
					// The shortcut is created on the handler's thread. Returning true ends the
					// dialog's choice loop.
					handler.post(
							new ShortcutCreator(Lbochs.this,cpu,newConfigFileFull,shortcutName,bm,iconRes));

					return true;
				}
				else if(viewId==R.id.diagScImageSearch){
					FilePickerDialog iconPicker = 
							new FilePickerDialog(SDLActivity.mSingleton,new File(dialog.configFile),null);
					iconPicker.setExtensions(new String[]{".png",".jpg"});
					iconPicker.callback = new FilePickerDialog.FileSelectionCallback(){
						@Override
						public void onFileSelected(File file) {								
							dialog.iconPath = file.getAbsolutePath();
							dialog.iconBitmap = BitmapFactory.decodeFile(dialog.iconPath);
							Bitmap bm = dialog.iconBitmap;
							if(bm!=null){
								// Fit the picked image into a 128x128 icon
								Matrix m = new Matrix();
								// ScaleToFit.CENTER keeps the aspect ratio. For example, a 256x128
								// image is halved to 128x64 and centred with 32-pixel bands above
								// and below.
								m.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), 
										new RectF(0, 0, 128, 128), Matrix.ScaleToFit.CENTER);
								dialog.iconBitmap = Bitmap.createBitmap(128, 128, bm.getConfig());
								Canvas canvas = new Canvas(dialog.iconBitmap);
								canvas.drawBitmap(bm, m, null);
								((ImageButton)dialog.findViewById(R.id.diagScImageSearch)).setImageBitmap(dialog.iconBitmap);
							}	
						}
					};
					iconPicker.dialogIcon = getApplicationContext().getDrawable(R.drawable.image);
					iconPicker.fileIcon = getApplicationContext().getDrawable(R.drawable.image);
					iconPicker.showDialog();
					return false;
				}
				else if(viewId==R.id.diagScSearch){
					FilePickerDialog filePickerDialog = 
							new FilePickerDialog(SDLActivity.mSingleton,new File(dialog.configFile),null);
					filePickerDialog.setExtensions(new String[]{".bxrc"});
					filePickerDialog.allowSelection = true;
					filePickerDialog.callback = new FilePickerDialog.FileSelectionCallback(){
						@Override
						public void onFileSelected(File file) {
							String configFile;
							// Picking a directory keeps the current file name under it and checks
							// the copy box. Picking a file uses it directly and clears the box.
							if(file.isDirectory()){
								String configName = new File(((TextView)dialog.findViewById(R.id.diagScConfigFile)).getText().toString()).getName();
								configFile = file.getAbsolutePath()+"/"+configName;
								((CheckBox)dialog.findViewById(R.id.diagScCheckCopy)).setChecked(true);
							}
							else{
								configFile = file.getAbsolutePath();
								((CheckBox)dialog.findViewById(R.id.diagScCheckCopy)).setChecked(false);
							}
							dialog.configFile = configFile;
							((TextView)dialog.findViewById(R.id.diagScConfigFile)).setText(dialog.configFile);
						}
					};
					filePickerDialog.dialogIcon = getApplicationContext().getDrawable(R.drawable.document);
					filePickerDialog.fileIcon = getApplicationContext().getDrawable(R.drawable.document);
					filePickerDialog.showDialog();
					return false;
				}
				else if(viewId==R.id.diagScX64){
					// x64 forces 686 and disables the lower levels. The CPU icons replace the
					// image only while no custom icon was picked.
					if(dialog.x64Box.isChecked()){
						dialog.rb386.setEnabled(false);
						dialog.rb486.setEnabled(false);
						dialog.rb586.setEnabled(false);
						dialog.cpuGroup.check(R.id.rb686);
						if(dialog.iconBitmap==null)
							dialog.imageButton.setImageResource(R.drawable.icon686x64);
					}
					else{
						dialog.rb386.setEnabled(true);
						dialog.rb486.setEnabled(true);
						dialog.rb586.setEnabled(true);
						if(dialog.iconBitmap==null)
							dialog.imageButton.setImageResource(R.drawable.icon686);
					}						
				}
				else if(viewId==R.id.rb386){
					if(dialog.iconBitmap==null)
						dialog.imageButton.setImageResource(R.drawable.icon386);
				}
				else if(viewId==R.id.rb486){
					if(dialog.iconBitmap==null)
						dialog.imageButton.setImageResource(R.drawable.icon486);
				}
				else if(viewId==R.id.rb586){
					if(dialog.iconBitmap==null)
						dialog.imageButton.setImageResource(R.drawable.icon586);
				}
				else if(viewId==R.id.rb686){
					if(dialog.iconBitmap==null){
						if(dialog.x64Box.isChecked()){
							dialog.imageButton.setImageResource(R.drawable.icon686x64);
						}
						else{
							dialog.imageButton.setImageResource(R.drawable.icon686);
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Cancels job 1 and stops the service only if onStop started them.
	 */
	public void stopKeepAlive(){
		if(keepAliveRunning){
			JobScheduler job = 
					(JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
			job.cancel(1);
			stopService(new Intent(this, ServiceKeepAlive.class));
			keepAliveRunning = false;
		}
	}

	@Override
	public boolean shouldResetSettings(){
		return (installer.isMajorChange());
	}

	/**
	 * finishAndRemoveTask also removes the task from the recent apps list.
	 */
	@Override
	public void finish(){		
		super.finishAndRemoveTask();
	}

	@Override
	@TargetApi(26)
	public void onPipEntered(){
	}

	/**
	 * Without a checkpoint directory the arguments are "-q -f <config>". With one, "-r
	 * <checkpointDir>" is appended so the saved state is restored.
	 */
	@Override
	public String[] getArguments() {
		File cDir = new File(checkpointDir);
		if(!cDir.exists())
			return new String[]{"-q","-f",configFile};
		return new String[]{"-q","-f",configFile,"-r",checkpointDir};
	}

	@Override
	public String[] getLibraries() {
		return new String[] { "SDL2", 
				"lbochs"+getCpu() };
	}

	@Override
	public String getAppName() {
		if(shortcutLaunch){
			String appName = getIntent().getStringExtra("appName");
			if(appName!=null)
				return appName;
		}			
		return super.getAppName();
	}

	/**
	 * Shortcut launches keep separate settings per app name. For example, "My PC" uses
	 * settings_My_PC.dat.
	 */
	@Override
	public String getSettingsFileName(){
		if(shortcutLaunch)
			return "settings_"+getAppName().replaceAll("\\s+","_")+".dat";
		return "settings.dat";
	}

	@Override
	public boolean supportsKeyRepeat() {
		return !isSoftKeyboardAllowed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Before the emulation has started, no keyboard layout is updated.
		if(!started)
			return;

		updateKeyboard();
	}

	@Override
	public void onDestroy() {
		// If the native side was left paused in the foreground mode, it is resumed before the base
		// class tears down.
		stopKeepAlive();
		if(SDLActivity.mCurrentNativeState==SDLActivity.NativeState.PAUSED && !runInBackground){
			JavaInterfaceLbochs.handleResume();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// With fast keyboard on, in landscape or without the overlay, Back is tracked so
		// onKeyLongPress can fire, and the press is consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(fastKeyboardLand && (!isPortrait() || !isSoftKeyboardAllowed())){
				event.startTracking();
				result = true;				
			}
			else
				result = super.onKeyDown(keyCode, event);
		}
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean result = false;
		// A long Back press opens the normal back handling, which the toast calls the menu.
		if(fastKeyboardLand && keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
			result = true;
		}
		else
			result = super.onKeyLongPress(keyCode, event);
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// A key-up that follows a long press carries FLAG_CANCELED_LONG_PRESS and is consumed, so
		// it does not also toggle the keyboard.
		if((event.getFlags()&KeyEvent.FLAG_CANCELED_LONG_PRESS)!=0)
			result = true;
		else if(keyCode == KeyEvent.KEYCODE_BACK){
			if(fastKeyboardLand && (!isPortrait() || !isSoftKeyboardAllowed())){
				toggleKeyboard();
				result = true;				
			}
			else{
				result = super.onKeyUp(keyCode, event);
			}
		}
		else
			result = super.onKeyUp(keyCode, event);		
		return result;
	}

	@Override
	@TargetApi(24)
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {	
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		// The keyboard is re-laid out only when leaving windowed mode.
		if(!isInWindowedMode()){
			updateKeyboard();
		}
	}

	@TargetApi(26)
	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,
			Configuration newConfig) {
		super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
		// The overlay is hidden on entering picture-in-picture.
		if(isInPictureInPictureMode)
			keyboardOverlay.hide();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
		// With stopSuspend, and while the config editor is closed, the native side is resumed so
		// it can write the checkpoint that getArguments restores on the next start.
		if(stopSuspend && !configEditorOpen){
			SDLActivity.nativeResume();
			JavaInterfaceLbochs.handleResume();
			saveCheckpoint();
		}
	}

	@Override
	public void onStart() {
		// Returning to the foreground stops any keep-alive service and resumes the native side.
		super.onStart();
		stopKeepAlive();
		JavaInterfaceLbochs.handleResume();
	}

	@Override
	public void resetMenuState(){
		// Clears the base class's menu state and every page flag here, so callers can set exactly
		// one.
		super.resetMenuState();
		mainMenu = false;
		settingsMenu = false;
		miscMenu = false;
		drivesMenu = false;
		hardDiskMenu = false;
		videoMenu = false;
		soundMenu = false;
		hardwareMenu = false;
		configMenu = false;
		configEditMenu = false;
		pcHardwareMenu = false;
		inputMenu = false;
		runMenu = false;
		networkMenu = false;
		cpuMenu = false;
		biosMenu = false;	
		portsMenu = false;
	}

	@Override
	@TargetApi(26)
	public void repaintAfterPip() {
	}

	/**
	 * The RAM dialog: its Ok button (SyncSettingsListener) clamps the "guest" and "host" sliders
	 * against lbochs.maxRamMb and writes them with lbochs.config.setMemory.
	 */
	public static class GuestHostDialog extends SeekBarDialog {
		public final Lbochs lbochs;

		public GuestHostDialog(Lbochs lbochs) {
			super(lbochs);
			this.lbochs = lbochs;
		}
	}

}
