package lb.myapp.lbochs;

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
	
	public static String getDNS() 
	{
		// Never read in this method.
		int apiLevel = Lbochs.UNSET;
		Lbochs jobj = (Lbochs)SDLActivity.mSingleton;
		try {
			ConnectivityManager cm = (ConnectivityManager) jobj.getSystemService(jobj.CONNECTIVITY_SERVICE);
			if ( cm != null )
			{
				String DS = null;
				Network activeNetwork = cm.getActiveNetwork();
				if ( activeNetwork != null )
				{
					NetworkInfo niw = cm.getNetworkInfo(activeNetwork);
					// getNetworkInfo can return null for a network that has just gone away; the
					// resulting exception is caught below and reported.
					if ( niw.isConnectedOrConnecting() )
					{
						LinkProperties prop = cm.getLinkProperties(activeNetwork);
						List<InetAddress> dnsl = prop.getDnsServers();
						if ( dnsl.size() > 0 )
							DS = dnsl.get(0).getHostAddress();
						else
							DS = "8.8.8.8";
					}
					return DS;
				}
			}
		} catch (Exception e) {
			jobj.messenger.showError(e.getMessage());
		}
		return null;
	}
	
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
