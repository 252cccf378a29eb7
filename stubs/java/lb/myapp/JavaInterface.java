/*
 * Stand-in for the maker's native bridge base class (lb.myapp.JavaInterface), which can't be had.
 * It hands the app's working directory to the emulator engine stand-in, lb.myapp.EmulatorEngine.
 */
package lb.myapp;

public class JavaInterface
{
	/** Relative media and image paths resolve against this directory from now on. */
	public static void setAppWorkDir( String dir )
	{
		EmulatorEngine.workDir = dir;
	}
}
