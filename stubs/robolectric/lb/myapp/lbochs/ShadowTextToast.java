/*
 * Stands in, under Robolectric, for the device's text toast (registered in
 * src/test/resources/robolectric.properties): for the app's target SDK (29) Toast.makeText gives a
 * toast whose getView() is the system's text view (the text in android.R.id.message), which
 * Robolectric's own toast leaves out.
 */
package lb.myapp.lbochs;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast
{
	@Implementation
	protected static Toast makeText( Context context, CharSequence text, int duration )
	{
		Toast toast = ShadowToast.makeText(context, text, duration);
		toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}
}
