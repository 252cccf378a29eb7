/*
 * Listener that, whenever the system UI visibility changes and the activity uses immersive mode,
 * schedules the activity's hideBarsRunnable to run 3000 ms later on a new Handler stored in the
 * activity.
 */
package app.dialog;

import android.os.Handler;
import android.view.View;

/**
 * Handler for system UI visibility change event.
 * Sets immersive mode delayed callback
 */
public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final MainActivity activity;
    @Override
    public final void onSystemUiVisibilityChange(
            final int visibility) {
        if (activity.useImmersive) {
            activity.uiHandler = new Handler();
            activity.uiHandler.postDelayed(activity.hideBarsRunnable, 3000);
        }
    }
    public UiVisibilityListener(MainActivity parent) {
        activity = parent;
    }
}
