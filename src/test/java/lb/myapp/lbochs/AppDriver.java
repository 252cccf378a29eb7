package lb.myapp.lbochs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Starts the app as the launcher does and waits for the app's own threads. */
public final class AppDriver {
	public static Lbochs start(Intent intent) {
		final Lbochs app = Robolectric.buildActivity(Lbochs.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app.started;
			}
		});
		return app;
	}

	public static Lbochs start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/** Runs the UI thread's messages until the condition holds, ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
