/*
 * Re-enables immersive mode on the target activity only while its useImmersive flag is set.
 */
package app.dialog;

public final class DeferredRefresh implements Runnable {
	@Override
	public final void run() {
		if (target.useImmersive)
			target.setImmersiveMode(true);
	}

	public final MainActivity target;

	public DeferredRefresh(MainActivity target) {
		this.target = target;
	}
}
