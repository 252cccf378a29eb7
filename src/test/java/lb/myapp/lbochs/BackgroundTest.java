/*
 * Robolectric tests of leaving the foreground. When the app stops, it starts the keep-alive
 * service with an ongoing notification, schedules job 1, and pauses the engine unless
 * runInBackground is set. Resuming or destroying the app stops the service and clears the jobs.
 * The second test checks that Suspend on Stop skips the service, and that an open options menu
 * prevents picture-in-picture.
 */
package lb.myapp.lbochs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobScheduler;
import android.content.Intent;

import lb.myapp.EmulatorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	private static ActivityController<Lbochs> start() {
		return AppDriver.launch(new Intent(Intent.ACTION_MAIN));
	}

	private static Notification keepAliveNotification(Intent service) {
		// Builds the service from the intent the app started, runs one start command and reads the
		// notification it put in the foreground.
		ServiceKeepAlive s = Robolectric.buildService(ServiceKeepAlive.class, service).create().startCommand(0, 1).get();
		return shadowOf(s).getLastForegroundNotification();
	}

	@Test
	public void leavingWhileRunningStartsTheKeepAliveAndComingBackStopsIt() {
		ActivityController<Lbochs> c = start();
		Lbochs app = c.get();
		JobScheduler jobs = app.getSystemService(JobScheduler.class);
		c.pause().stop();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ServiceKeepAlive.class.getName(), service.getComponent().getClassName());
		assertEquals(1, jobs.getAllPendingJobs().get(0).getId());
		assertTrue(EmulatorEngine.paused);
		Notification n = keepAliveNotification(service);
		assertEquals("System paused", shadowOf(n).getContentText());
		assertEquals(app.appName, shadowOf(n).getContentTitle());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		c.restart().start().resume();
		assertEquals(ServiceKeepAlive.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(jobs.getAllPendingJobs().isEmpty());
		assertFalse(EmulatorEngine.paused);

		// With runInBackground set, the notification reads "System running" and the engine keeps
		// going.
		app.runInBackground = true;
		c.pause().stop();
		assertEquals("System running", shadowOf(keepAliveNotification(shadowOf(app).getNextStartedService())).getContentText());
		assertFalse(EmulatorEngine.paused);
		c.destroy();
		assertTrue(shadowOf(app).getNextStoppedService() != null && jobs.getAllPendingJobs().isEmpty());
	}

	@Test
	public void suspendOnStopStartsNoKeepAliveAndTheMenuBlocksPictureInPicture() {
		ActivityController<Lbochs> c = start();
		Lbochs app = c.get();
		AppDriver.openMenu(app);
		AppDriver.choose(app, "Settings");
		AppDriver.choose(app, "Options");
		AppDriver.choose(app, "Suspend on Stop");
		// The menu is still open three pages deep, so leaving does not enter picture-in-picture.
		// Three Backs close Options, Settings and the root page.
		c.userLeaving();
		assertFalse(app.isInPictureInPictureMode());
		AppDriver.back(app);
		AppDriver.back(app);
		AppDriver.back(app);
		assertFalse(app.optionsMenu.showing);
		c.userLeaving();
		assertTrue(app.isInPictureInPictureMode());
		// With Suspend on Stop chosen, stopping pauses the engine without a service or a job.
		c.pause().stop();
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
		assertTrue(EmulatorEngine.paused);
	}
}
