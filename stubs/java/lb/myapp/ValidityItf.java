/*
 * Stand-in for the maker's native licence/expiry/installation check (lb.myapp.ValidityItf), which
 * can't be had. No licence or installation can be verified here, so it always refuses: checkD()
 * and checkS() return false. No beta expiry date is known (getD() returns "").
 */
package lb.myapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class ValidityItf
{
	/** The application context the check would inspect. */
	public static Context appCtx;

	public static void setAppCtx( Context ctx, PackageManager pm )
	{
		appCtx = ctx;
	}

	/** Expiry date as "yyyy/MM/dd"; none is known. */
	public static String getD()
	{
		return "";
	}

	/** No expiry date is stored, so there is nothing to reset. */
	public static void resD()
	{
	}

	public static boolean checkD()
	{
		return false;
	}

	public static boolean checkS()
	{
		return false;
	}

	public static String getCurrentABI()
	{
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}
}
