package lb.myapp.lbochs;

import android.content.Context;

import app.dialog.MultiChoiceDialog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.libsdl.app.SDLActivity;

/**
 * Lists the USB ports plus an "ENABLED" entry that switches the UHCI controller on or off.
 */
public class UsbPortsDialog extends MultiChoiceDialog {
	public final Lbochs lbochs;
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
			// Every port is listed, whichever item was checked.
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
		Map<String, String> OptionValues = new LinkedHashMap<String, String>();
		Boolean isEnabled = (Boolean)enabledStates.get("usb_uhci");
		// Nothing is written until "usb_uhci" has an enabled state.
		if ( isEnabled == null ) return;

		OptionValues.put("enabled", isEnabled ? "1" : "0" );
		Iterator<String> it = portSettings.keySet().iterator();
		while ( it.hasNext() )
		{
			String keyNo = it.next();
			String device = (String)portSettings.get(keyNo);
			// Keys other than "portN" are skipped. Their "optionsN" values are copied together
			// with the matching port.
			if ( !keyNo.startsWith("port") ) continue;
			String optKeyNo = "options" + keyNo.substring(4);
			if ( device != null )
			{
				OptionValues.put(keyNo, device);
				device = (String)portSettings.get(optKeyNo);
				if ( device != null )
					OptionValues.put(optKeyNo, device);
			}
			else 
			{
				// An unset port writes null for both the port and its options.
				OptionValues.put(keyNo, null);
				OptionValues.put(optKeyNo, null);
			}
		}
		
		lbochs.config.updateSection("usb_uhci", OptionValues );
		lbochs.configChanged = true;
	}
}
