/*
 * Background service that, 200 ms after each start command, shows a notification when the app's
 * process is not in the foreground and removes it otherwise. The notification reopens the activity
 * held in ActivityHolder, and destroying the service removes it.
 */
package cn.com.pelribex.canyin7;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TCSLStatusService extends Service {
	private ActivityManager activityManager;
	private String packageName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = getPackageName();
		// Each start command creates a new Timer for a single delayed check; nothing repeats it.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isAppInForeground()) {
					cancelNotification();
				} else {
					showNotification();
				}
			}
		}, 200);

		return super.onStartCommand(intent, flags, startId);
	}

	public boolean isAppInForeground() {
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				// Only a process named exactly like the package counts, and only at
				// IMPORTANCE_FOREGROUND.
				if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelNotification();
	}

	public void showNotification() {
		try {
			NotificationManager notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// ActivityHolder.activity supplies both the builder context and the target class; when
			// it is null, the exception is swallowed and no notification appears.
			Notification.Builder build=new Notification.Builder(ActivityHolder.activity);
			build.setSmallIcon(R.drawable.icon);
			build.setTicker("显示第二个通知");
			build.setContentTitle("星禾点餐系统运行中");
			build.setContentText("点击进入");

			build.setWhen(System.currentTimeMillis());
			build.setDefaults(Notification.DEFAULT_SOUND);
			build.setAutoCancel(true);
			Intent main = new Intent(ActivityHolder.activity, ActivityHolder.activity.getClass());
			PendingIntent pmain = PendingIntent.getActivity(ActivityHolder.activity, 0, main, 0);
			build.setContentIntent(pmain);
			// Id 124 is shared with cancelNotification, so each new notification replaces the
			// previous one.
			notifier.notify(124, build.build());
		}
		catch (Exception e)
		{
		}
	}

	public void cancelNotification() {
		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nManager.cancel(124);
	}

}
