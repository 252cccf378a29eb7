/*
 * Stand-in for the maker's native extension of SDL's Android glue (lb.myapp.SDLActivityExtItf),
 * which can't be had. Each call hands its value on to the emulator engine stand-in,
 * lb.myapp.EmulatorEngine.
 */
package lb.myapp;

public class SDLActivityExtItf
{
	/** 0,0 resets the zoom to fit the screen. */
	public static void setZoomFactor( int x, int y )
	{
		EmulatorEngine.zoomX = x;
		EmulatorEngine.zoomY = y;
	}

	public static void repaintScreen()
	{
		EmulatorEngine.repaintScreen();
	}

	/** Writes "<external files>/<app name>.bmp", then message 102 follows. */
	public static void takeScreenshot()
	{
		EmulatorEngine.takeScreenshot();
	}

	public static void setScreenAR43( boolean enabled )
	{
		EmulatorEngine.screenAR43 = enabled;
	}

	public static void setManageTouchMouseButtons( boolean enabled )
	{
		EmulatorEngine.manageTouchMouseButtons = enabled;
	}

	public static void setMousePadKeyPadKeyRepeatEnabled( boolean enabled )
	{
		EmulatorEngine.keyRepeatEnabled = enabled;
	}
}
