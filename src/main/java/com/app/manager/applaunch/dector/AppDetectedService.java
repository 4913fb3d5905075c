/*
 * onCreate fetches the usage-stats manager, starts the query window at creation time and posts
 * mPoll, which calls checkForeground and then reposts itself every POLL_INTERVAL ms until
 * onDestroy removes it. Each poll reads only the events since the previous poll ended, so events
 * older than the service are never seen. The last foreground package and class persist between
 * polls, so a switch that spans two polls is still seen as one change.
 */
package com.app.manager.applaunch.dector;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.app.manager.ui.activities.AppLockLoginActivity;

/**
 * While running, polls the usage events for activities coming to the foreground and reports the
 * app that took the foreground (onAppLaunch) and the one that left it (onAppClose), with the
 * event's time. An app that comes right after the password pad is not a launch: the pad starts
 * the app itself once its password has been given.
 */
public abstract class AppDetectedService extends Service {

	/**
	 * Half a second between polls, so a switch is reported up to that late.
	 */
	private static final long POLL_INTERVAL = 500;

	private final Handler mHandler = new Handler();
	private UsageStatsManager mUsageStatsManager;
	private long mLastQueryTime;
	private String mForegroundPackage;
	private String mForegroundClass;

	private final Runnable mPoll = new Runnable() {
		@Override
		public void run() {
			checkForeground();
			mHandler.postDelayed(this, POLL_INTERVAL);
		}
	};

	public abstract void onAppLaunch(String pkgName, long evtTime);

	public abstract void onAppClose(String pkgName, long evtTime);

	@Override
	public void onCreate() {
		super.onCreate();
		mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		mLastQueryTime = System.currentTimeMillis();
		mHandler.postDelayed(mPoll, POLL_INTERVAL);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mPoll);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void checkForeground() {
		long now = System.currentTimeMillis();
		UsageEvents events = mUsageStatsManager.queryEvents(mLastQueryTime, now);
		mLastQueryTime = now;
		UsageEvents.Event event = new UsageEvents.Event();
		while (events != null && events.getNextEvent(event)) {
			String pkgName = event.getPackageName();
			if (event.getEventType() != UsageEvents.Event.ACTIVITY_RESUMED) {
				continue;
			}
			String previousClass = mForegroundClass;
			mForegroundClass = event.getClassName();
			// A resume inside the same package reports nothing. The class was already updated
			// above, so the pad resuming in this app's own package is still remembered as the
			// previous class.
			if (pkgName.equals(mForegroundPackage)) {
				continue;
			}
			String previous = mForegroundPackage;
			mForegroundPackage = pkgName;
			if (previous != null) {
				onAppClose(previous, event.getTimeStamp());
			}
			// Example: B is in front, the pad resumes, then A resumes. For A, onAppClose fires for
			// the pad's package, but onAppLaunch does not fire.
			if (!AppLockLoginActivity.class.getName().equals(previousClass)) {
				onAppLaunch(pkgName, event.getTimeStamp());
			}
		}
	}
}
