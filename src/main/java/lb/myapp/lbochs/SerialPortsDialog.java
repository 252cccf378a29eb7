/*
 * Dialog with a master "ENABLED" switch and one check item per com port. The switch turns the
 * serial plugin on or off, adds or removes the com1 to com4 sections, and reopens the list.
 * Checking a port opens its option editor. Confirming writes each port's enabled flag and options
 * into the config and marks it changed.
 */
package lb.myapp.lbochs;

import android.content.Context;

import app.dialog.MultiChoiceDialog;

import app.device.BochsConfig;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.libsdl.app.SDLActivity;

public class SerialPortsDialog extends MultiChoiceDialog {
	public final Lbochs lbochs;
	public final Map portOptions, 
	enabledStates;
	
	public SerialPortsDialog(Lbochs lbochs, Context context, Map enabled, Map portOptions)
	{
		super(context);
		this.lbochs = lbochs;
		this.enabledStates = enabled;
		this.portOptions = portOptions;
	}
	
	@Override
	public void onItemChecked(String name, boolean isChecked) 
	{	
		// Config store errors are only logged, and configChanged is still set, so the list is
		// reopened either way.
		if ( name.equals("ENABLED") ) {
			BochsConfig config = lbochs.config;
			config.setPluginEnabled( "serial", isChecked );
			try {
				// Add/remove serial properties from Bochs config.
				if ( isChecked )
				{
					// Each section is added before the anchor named last, so adding com4 before
					// mouse and then each lower port before the next higher one leaves com1 to com4
					// in ascending order. The new ports start disabled.
					config.configStore.insertParameter("com4", "enabled=0", "mouse");
					config.configStore.insertParameter("com3", "enabled=0", "com4");
					config.configStore.insertParameter("com2", "enabled=0", "com3");
					config.configStore.insertParameter("com1", "enabled=0", "com2");
				}
				else
				{
					config.configStore.removeEntry("com1");
					config.configStore.removeEntry("com2");
					config.configStore.removeEntry("com3");
					config.configStore.removeEntry("com4");

					// SerialPortDialog offers a "mouse" mode, so once the com ports are removed
					// the mouse type is set back to PS/2.
					config.setMouseType("PS/2");
				}
			} catch (IOException e) {
				config.logError(e.getMessage());
			}
			lbochs.configChanged = true;
			dialog.dismiss();
			// The list is dismissed and rebuilt so that its items match the com ports just added
			// or removed.
			lbochs.showSerialPorts();
		} 
		else 
		{
			// Unchecking a port just records the state for confirm; only checking opens that
			// port's editor.
			if ( ! isChecked )
				return;

			SerialPortDialog dialog = new SerialPortDialog( this, SDLActivity.getContext() );
			// portOptions maps a port name such as "com1" to its own option map, which fills the
			// editor.
			dialog.buildList( (Map)portOptions.get(name) );
			dialog.setTitle("serial port: " + name);
			dialog.setIcon( R.drawable.port );
			dialog.show();
		}
	}
			
	@Override
	public void onConfirmed(Map<String, Boolean> result) 
	{
		// Every key is walked, but a key missing from result is skipped, so only ports the dialog
		// reported are rewritten, each with enabled first and then its options.
		enabledStates.putAll(result);
		Iterator<String> it = enabledStates.keySet().iterator();
		while ( it.hasNext() ) 
		{
			String option = it.next();
			Map<String, String> optionValues = new LinkedHashMap<String, String>();
			Boolean isEnabled = result.get(option);
			
			if ( isEnabled == null ) continue;
			optionValues.put("enabled", isEnabled ? "1" : "0" );
			optionValues.putAll( (Map)portOptions.get(option) );
			lbochs.config.updateSection(option, optionValues);
		}
		lbochs.configChanged = true;
	}
}
