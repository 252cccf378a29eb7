/*
 * Service that keeps the app in the foreground with an ongoing notification while it runs in the
 * background. The notification's title, text, icons and tap target are read from static fields,
 * which must be set before the service starts. Its job callbacks do no work. Removing the task
 * stops the foreground state and the service.
 */
package lb.myapp.lbochs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

public class ServiceKeepAlive extends JobService
{
	/**
	 * These statics supply the notification; mainActivity must be non-null, since it builds the
	 * tap intent.
	 */
	public static Activity mainActivity;
	public static Bitmap largeIcon;
	public static int iconRes;
	public static String title;
	public static String contentText;

	/**
	 * True while the channel still has to be created. The flag is per instance, so a new instance
	 * registers the channel again, which is harmless for the same id.
	 */
	public boolean channelNeeded = true;

	@Override
    public boolean onStartJob(JobParameters params) {
        // Returning false means no job work is still running, in both callbacks.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Swiping the task away drops the notification and stops the service.
		stopForeground(true);
		stopSelf();
	} 

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Notification.Builder builder = null;
		// From Android O a notification needs a channel, so channel "1" is created at low
		// importance; older versions build without one.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) 
		{
			if ( channelNeeded )
			{
				NotificationChannel channel = new NotificationChannel("1", "lBochs", NotificationManager.IMPORTANCE_LOW);
				channel.setDescription("lBochs in background");
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.createNotificationChannel(channel);
				channelNeeded = false;
			}
			builder = new Notification.Builder(getApplicationContext(), "1");
		} 
		else 
		{
			builder = new Notification.Builder(getApplicationContext());
		}

		Intent notificationIntent = new Intent( mainActivity, mainActivity.getClass() );
		// Tapping the notification reopens the main activity's class.
		PendingIntent pendingIntent = PendingIntent.getActivity(mainActivity, 0, notificationIntent, 0);
		builder.setContentTitle( title );
		builder.setContentIntent( pendingIntent );
		builder.setSmallIcon( iconRes );
		builder.setColor(Color.TRANSPARENT);
		builder.setContentText( contentText );
		builder.setLargeIcon( largeIcon );
		// Ongoing and not auto-cancelled, so the user cannot dismiss it while the service is in
		// the foreground.
		builder.setOngoing(true);
		builder.setAutoCancel(false);
		Notification notification = builder.build();

		// START_NOT_STICKY means the system does not restart the service after killing it.
		startForeground(1, notification);
		return START_NOT_STICKY;
	}
}
