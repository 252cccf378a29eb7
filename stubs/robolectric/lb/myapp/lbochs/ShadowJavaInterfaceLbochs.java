/*
 * Stands in, under Robolectric, for the native library behind the static natives of
 * lb.myapp.lbochs.JavaInterfaceLbochs (registered in src/test/resources/robolectric.properties):
 * each native is served by the emulator engine stand-in, lb.myapp.EmulatorEngine. getDNS is plain
 * Java and stays as it is.
 */
package lb.myapp.lbochs;

import lb.myapp.EmulatorEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every method here has the same name and parameters as its native and calls the same-named static
 * method of EmulatorEngine on the caller's thread, passing each argument unchanged and returning
 * that method's result. None of them checks input or keeps state of its own.
 */
@Implements(JavaInterfaceLbochs.class)
public class ShadowJavaInterfaceLbochs
{
	@Implementation
	public static void sendUserKey()
	{
		EmulatorEngine.sendUserKey();
	}

	@Implementation
	public static void saveSimState( String fileName )
	{
		EmulatorEngine.saveSimState(fileName);
	}

	@Implementation
	public static void reset( boolean type )
	{
		EmulatorEngine.reset(type);
	}

	@Implementation
	public static void toggleScreen()
	{
		EmulatorEngine.toggleScreen();
	}

	@Implementation
	public static void toggleShowIps()
	{
		EmulatorEngine.toggleShowIps();
	}

	@Implementation
	public static void toggleShowIpsPerc()
	{
		EmulatorEngine.toggleShowIpsPerc();
	}

	@Implementation
	public static void setSdlMixerVolume( int volume )
	{
		EmulatorEngine.setSdlMixerVolume(volume);
	}

	@Implementation
	public static int bximage( String[] arg )
	{
		return EmulatorEngine.bximage(arg);
	}

	@Implementation
	public static void handlePause( boolean paused )
	{
		EmulatorEngine.handlePause(paused);
	}

	@Implementation
	public static void handleResume()
	{
		EmulatorEngine.handleResume();
	}

	@Implementation
	public static void setForceSyncAudio( boolean enableForceSyncAudio )
	{
		EmulatorEngine.setForceSyncAudio(enableForceSyncAudio);
	}

	@Implementation
	public static void updateRuntimeOptions()
	{
		EmulatorEngine.updateRuntimeOptions();
	}

	@Implementation
	public static void setDefaultKeypad( boolean enabled )
	{
		EmulatorEngine.setDefaultKeypad(enabled);
	}

	@Implementation
	public static String getFirstCdrom()
	{
		return EmulatorEngine.getFirstCdrom();
	}

	@Implementation
	public static int getParamEnum( String name )
	{
		return EmulatorEngine.getParamEnum(name);
	}

	@Implementation
	public static boolean getParamBool( String name )
	{
		return EmulatorEngine.getParamBool(name);
	}

	@Implementation
	public static int getParamNum( String name )
	{
		return EmulatorEngine.getParamNum(name);
	}

	@Implementation
	public static String getParamString( String name )
	{
		return EmulatorEngine.getParamString(name);
	}

	@Implementation
	public static void setParamEnum( String name, int value )
	{
		EmulatorEngine.setParamEnum(name, value);
	}

	@Implementation
	public static void setParamBool( String name, boolean value )
	{
		EmulatorEngine.setParamBool(name, value);
	}

	@Implementation
	public static void setParamNum( String name, int value )
	{
		EmulatorEngine.setParamNum(name, value);
	}

	@Implementation
	public static void setParamString( String name, String value )
	{
		EmulatorEngine.setParamString(name, value);
	}

	@Implementation
	public static boolean getNumLock()
	{
		return EmulatorEngine.getNumLock();
	}

	@Implementation
	public static boolean getCapsLock()
	{
		return EmulatorEngine.getCapsLock();
	}

	@Implementation
	public static boolean getScrollLock()
	{
		return EmulatorEngine.getScrollLock();
	}
}
