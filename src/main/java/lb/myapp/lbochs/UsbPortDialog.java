/*
 * Key/value dialog listing the USB ports. Selecting a port opens a device-type chooser over the
 * shared portDevices and optionSettings maps. Confirming copies each port's device and options
 * into portSettings.
 */
package lb.myapp.lbochs;

import android.content.Context;

import app.device.DeviceTypeHandler;

import app.dialog.KeyValueDialog;

import java.util.Iterator;
import java.util.Map;

public class UsbPortDialog extends KeyValueDialog {
	public final UsbPortsDialog usbPorts;

	public UsbPortDialog(UsbPortsDialog usbPortsDialog, Context ctx) {
		super(ctx);
		usbPorts = usbPortsDialog;
	}

	@Override
	public void onItemSelected( String key, String value )
	{
		// The key is assumed to be "port" followed by its number, for example "port2", which gives
		// portNo "2", optionsKey "options2".
		String portNo = key.substring(4);
		String portKey = "port" + portNo;
		String optionsKey = "options" + portNo;
		Lbochs lbochs = usbPorts.lbochs;

		Map portDevices = usbPorts.portDevices;
		Map optionSettings = usbPorts.optionSettings;

		String[] devices = new String[] { "none", "mouse", "tablet", "keypad", "disk", "disk vvfat", "cdrom", "printer" };
		// The current device is cut at the first ":". For example, "disk:/a.img" selects "disk",
		// "disk:vvfat:/dir" selects "disk vvfat", and a missing entry selects "".
		String current = (String)portDevices.get(portKey);
		if ( current == null ) current = "";
		int pos = current.indexOf(":");
		if ( pos == -1 ) pos = current.length();
		String selected = current.substring(0, pos);
		if ( "disk".equals(selected) && current.startsWith("disk:vvfat") )
			selected = "disk vvfat";

		// The handler gets the shared maps and both keys, so whatever it picks lands in
		// portDevices and optionSettings, not in the saved settings.
		DeviceTypeHandler typeDialog = new DeviceTypeHandler(lbochs, lbochs,
				portDevices, optionSettings,
				portNo, this, portKey, optionsKey);
		typeDialog.setSingleChoiceWithLabels(devices, null, selected);
		typeDialog.setTitle( "USB "+portKey );
		typeDialog.setIcon( R.drawable.usbport );
		typeDialog.show();
	}

	@Override
	public void onConfirm() 
	{
		// For each port key, for example "port1", the device and the "options1" value are copied
		// into portSettings, including null values.
		Iterator<String> it = usbPorts.portDevices.keySet().iterator();
		while ( it.hasNext() ) 
		{
			String key = it.next();
			usbPorts.portSettings.put(key, usbPorts.portDevices.get(key));
			
			key = "options" + key.substring(4);
			usbPorts.portSettings.put(key, usbPorts.optionSettings.get(key));
		}
	}
}
