/*
 * Stands in, under Robolectric, for the device's text toast: Robolectric's Toast.makeText gives a
 * toast with no view, while on a device (this app targets SDK 29) it holds a view with a TextView
 * android.R.id.message, which the input dialogs colour for their error toasts. Used by the tests
 * that name it in @Config(shadows=...).
 */
package lb.myapp.lbochs;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast
{
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration)
	{
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView message = new TextView(context);
		message.setId(android.R.id.message);
		message.setText(text);
		LinearLayout view = new LinearLayout(context);
		view.addView(message);
		toast.setView(view);
		return toast;
	}
}
