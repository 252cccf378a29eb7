/*
 * Dialog with a master "ENABLED" switch and one check item per parallel port. The switch turns the
 * parallel plugin on or off, adds or removes the parport1 and parport2 sections, and reopens the
 * list. Checking a port opens its option editor. Confirming writes each port's enabled flag and
 * options into the config and marks it changed.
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

public class ParallelPortsDialog extends MultiChoiceDialog {
	public final Lbochs lbochs;
	/**
	 * portOptions maps a port name to that port's option map; enabledStates maps a port name to
	 * its check state and is updated on confirm.
	 */
	public final Map portOptions, 
	enabledStates;
	
	public ParallelPortsDialog(Lbochs lbochs, Context context, Map enabled, Map portOptions)
	{
		super(context);
		this.lbochs = lbochs;
		this.enabledStates = enabled;
		this.portOptions = portOptions;
	}
	
	@Override
	public void onItemChecked(String name, boolean isChecked) 
	{	
		// Config store errors are only logged, and configChanged is still set.
		if ( name.equals("ENABLED") ) {
			BochsConfig config = lbochs.config;
			config.setPluginEnabled( "parallel", isChecked );
			try {
				if ( isChecked )
				{
					// parport2 goes before mouse and parport1 goes before parport2, so parport1
					// ends up first. Both ports start disabled.
					config.configStore.insertParameter("parport2", "enabled=0", "mouse");
					config.configStore.insertParameter("parport1", "enabled=0", "parport2");
				}
				else
				{
					config.configStore.removeEntry("parport1");
					config.configStore.removeEntry("parport2");
				}
			} catch (IOException e) {
				config.logError(e.getMessage());
			}
			lbochs.configChanged = true;
			dialog.dismiss();
			// The list is dismissed and rebuilt so that its items match the ports just added or
			// removed.
			lbochs.showParallelPorts();
		} 
		else 
		{
			// Unchecking a port just records the state for confirm; only checking opens that
			// port's editor.
			if ( ! isChecked )
				return;

			ParallelPortDialog dialog = new ParallelPortDialog( this, SDLActivity.getContext() );
			dialog.buildList( (Map)portOptions.get(name) );
			dialog.setTitle("parallel port: " + name);
			dialog.setIcon( R.drawable.port );
			dialog.show();
		}
	}
			
	@Override
	public void onConfirmed(Map<String, Boolean> result) 
	{
		enabledStates.putAll(result);
		// The loop walks every known key but skips any key absent from result. For example, result
		// {parport1=true} writes only parport1 with enabled=1 plus its options.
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
