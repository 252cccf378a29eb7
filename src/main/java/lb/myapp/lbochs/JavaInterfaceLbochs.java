/*
 * Bridge between the Android side and the native emulator. Apart from getDNS, every method is a
 * native call for commands, runtime options, named configuration parameters or lock-key state.
 * getDNS is the one Java method, and it reads the current DNS server from Android's connectivity
 * service.
 */
package lb.myapp.lbochs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.util.List;

import lb.myapp.JavaInterface;

import org.libsdl.app.SDLActivity;

public class JavaInterfaceLbochs extends JavaInterface
{	
	public static native void sendUserKey();
	public static native void saveSimState( String fileName );
	public static native void reset( boolean type );
	public static native void toggleScreen();
	public static native void toggleShowIps();
	public static native void toggleShowIpsPerc();
	public static native void setSdlMixerVolume(int volume);
	public static native int bximage( String[] arg );
	public static native void handlePause(boolean paused);
	public static native void handleResume();
	public static native void setForceSyncAudio( boolean enableForceSyncAudio );
	public static native void updateRuntimeOptions();
	public static native void setDefaultKeypad( boolean enabled );
	public static native boolean mtEnabled();
	
	public static native String getFirstCdrom();
	
	/**
	 * Returns the first DNS server of the active network as a numeric address. If the network is
	 * connected but lists none, it returns a fixed public resolver address. It returns null when
	 * there is no connectivity service, no active network, or the active network is not connected.
	 * Any exception is shown through the activity's messenger and also yields null.
	 */
	public static String getDNS() 
	{
		Lbochs activity = (Lbochs)SDLActivity.mSingleton;
		try {
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if ( cm != null )
			{
				String dnsServer = null;
				Network activeNetwork = cm.getActiveNetwork();
				if ( activeNetwork != null )
				{
					NetworkInfo info = cm.getNetworkInfo(activeNetwork);
					if ( info.isConnectedOrConnecting() )
					{
						LinkProperties prop = cm.getLinkProperties(activeNetwork);
						List<InetAddress> dnsServers = prop.getDnsServers();
						if ( dnsServers.size() > 0 )
							dnsServer = dnsServers.get(0).getHostAddress();
						else
							dnsServer = "8.8.8.8";
					}
					// The value is returned only here, once an active network exists; dnsServer
					// stays null when that network is neither connected nor connecting.
					return dnsServer;
				}
			}
		} catch (Exception e) {
			activity.messenger.showError(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Parameters are read and written by name, with one getter and setter pair for each value
	 * kind: enum as int, bool, number and string.
	 */
	public static native int getParamEnum( String name );
	public static native boolean getParamBool( String name );
	public static native int getParamNum( String name );
	public static native String getParamString( String name );
	public static native void setParamEnum( String name, int value );
	public static native void setParamBool( String name, boolean value );
	public static native void setParamNum( String name, int value );
	public static native void setParamString( String name, String value );

	public static native boolean getNumLock();
	public static native boolean getCapsLock();
	public static native boolean getScrollLock();
}
