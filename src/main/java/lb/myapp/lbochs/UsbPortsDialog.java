/*
 * Dialog with a master "ENABLED" switch for the usb_uhci controller and one item opening the port
 * list. Port edits go into portDevices and optionSettings, UsbPortDialog copies them into
 * portSettings, and confirming writes the usb_uhci section from portSettings.
 */
package lb.myapp.lbochs;

import android.content.Context;

import app.dialog.MultiChoiceDialog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.libsdl.app.SDLActivity;

public class UsbPortsDialog extends MultiChoiceDialog {
	public final Lbochs lbochs;
	/**
	 * These four maps are held by reference, so edits made by the child dialogs are visible here.
	 */
	public final Map portSettings, 
	portDevices,
	optionSettings,
	enabledStates;
	
	public UsbPortsDialog(Lbochs lbochs,
			Context context, 
			Map enabled, 
			Map portSettings, 
			Map portDevices, 
			Map optionSettings)
	{
		super(context);
		this.lbochs = lbochs;
		this.enabledStates = enabled;
		this.portSettings = portSettings;
		this.portDevices = portDevices;
		this.optionSettings = optionSettings;
	}
	
	@Override
	public void onItemChecked(String name, boolean isChecked) 
	{	
		if ( name.equals("ENABLED") ) {
			// The list is dismissed and rebuilt so that it shows the controller's new state.
			lbochs.config.setUsbUhci( isChecked );
			lbochs.configChanged = true;
			dialog.dismiss();
			lbochs.showUsbPorts();
		} 
		else 
		{
			if ( !isChecked )
				return;

			UsbPortDialog dialog = new UsbPortDialog( this, SDLActivity.getContext() );
			dialog.buildList(portDevices);
			dialog.setTitle(name);
			dialog.setIcon( R.drawable.usbport );
			dialog.show();
		}
	}
			
	@Override
	public void onConfirmed(Map<String, Boolean> result) 
	{
		enabledStates.putAll(result);
		Map<String, String> optionValues = new LinkedHashMap<String, String>();
		Boolean isEnabled = (Boolean)enabledStates.get("usb_uhci");
		// Without a "usb_uhci" state, nothing is written to the config, though enabledStates has
		// already been updated.
		if ( isEnabled == null ) return;

		optionValues.put("enabled", isEnabled ? "1" : "0" );
		Iterator<String> it = portSettings.keySet().iterator();
		while ( it.hasNext() )
		{
			String portKey = it.next();
			String device = (String)portSettings.get(portKey);
			// Only "portN" keys drive the loop; their "optionsN" partners are looked up from them,
			// so "options" keys themselves are skipped.
			if ( !portKey.startsWith("port") ) continue;
			String optionsKey = "options" + portKey.substring(4);
			if ( device != null )
			{
				optionValues.put(portKey, device);
				device = (String)portSettings.get(optionsKey);
				if ( device != null )
					optionValues.put(optionsKey, device);
			}
			else 
			{
				// A port without a device writes null for both the port and its options.
				optionValues.put(portKey, null);
				optionValues.put(optionsKey, null);
			}
		}
		
		lbochs.config.updateSection("usb_uhci", optionValues );
		lbochs.configChanged = true;
	}
}
