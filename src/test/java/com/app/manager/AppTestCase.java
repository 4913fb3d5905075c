/*
 * Base class for the Robolectric tests. Before each test, startApp resets the static state and
 * reruns the application's onCreate. waitFor, holdLoads and finishLoads keep the main looper and
 * the AsyncTask serial executor in step, so a test can freeze background loads, check the screen,
 * then release them. The install helpers and giveStats shape what the shadow package manager
 * reports, and the recording shadow keeps the cache cleans asked of it.
 */
package com.app.manager;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.manager.database.DataManager;
import com.app.manager.database.DataProvider;
import com.app.manager.service.AppScanSerivce;
import com.app.manager.service.AsyncScanClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test as the device would: the manifest's provider exists before the application's
 * own onCreate sets up its singletons, and no singleton is left over from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Application app;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(DataProvider.class, "com.easy.app.manager.provider");
		clearStatic(DataManager.class, "sInstance");
		clearStatic(AppScanSerivce.class, "sInstance");
		clearStatic(AsyncScanClient.class, "sInstance");
		// These collections are static, so without this they would still hold entries from the
		// previous test.
		CleanRecordingPackageManager.cleaned.clear();
		CleanRecordingPackageManager.sizeRefused.clear();
		app.onCreate();
	}

	/**
	 * Reads the private field by its exact name. Renaming one of these fields makes every test
	 * fail here with NoSuchFieldException.
	 */
	private static void clearStatic(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Runs the main looper until the condition holds. The looper runs only while no AsyncTask
	 * thread is busy, so a task that waits for main-thread callbacks is already waiting for them.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("condition not met in time");
			}
			if (!asyncTaskBusy()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(5);
		}
		// One more idle after the condition holds runs any callbacks posted meanwhile, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the screens' loads and scans, which run one at a time, until finishLoads. */
	protected static CountDownLatch holdLoads() {
		CountDownLatch hold = new CountDownLatch(1);
		// The serial executor runs one task at a time, in order, so every task queued after this
		// one waits on the latch.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		return hold;
	}

	/** Lets the held loads run and completes every load queued so far. */
	protected static void finishLoads(CountDownLatch hold) throws Exception {
		hold.countDown();
		CountDownLatch done = new CountDownLatch(1);
		// Queued after every task already waiting, so when this marker runs, all earlier tasks
		// have finished. Tasks queued later are not covered.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0);
	}

	private static boolean asyncTaskBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only RUNNABLE or BLOCKED threads count. A thread parked in hold.await is WAITING, so
			// a held executor does not stop waitFor from idling the looper.
			if (t.getName().startsWith("AsyncTask") && (t.getState() == Thread.State.RUNNABLE
					|| t.getState() == Thread.State.BLOCKED)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Installs a user app; with a launcher activity "pkg.Main" when asked.
	 */
	protected PackageInfo installApp(String pkg, String label, boolean launcher) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Every app installed here reports version 1.0. The label is set as nonLocalizedLabel, so
		// no resources are needed to show it.
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		if (launcher) {
			addLauncherActivity(pkg, pkg + ".Main");
		}
		return info;
	}

	protected void addLauncherActivity(String pkg, String className) {
		ComponentName main = new ComponentName(pkg, className);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// The activity is added before its filter, so the filter has a component to attach to.
		// Together they make MAIN/LAUNCHER queries match it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** A BOOT_COMPLETED receiver "pkg.Boot" of an installed app, enabled or not. */
	protected void addBootReceiver(String pkg, boolean enabled) {
		ComponentName receiver = new ComponentName(pkg, pkg + ".Boot");
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver,
				new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
		if (!enabled) {
			// Flags are 0; the receiver stays registered but reports the disabled state.
			app.getPackageManager().setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		}
	}

	/** Package sizes the host reports for a package, as getPackageSizeInfo's callback. */
	@SuppressWarnings("unchecked")
	protected void giveStats(String pkg, long cacheSize) throws Exception {
		PackageStats stats = new PackageStats(pkg);
		stats.cacheSize = cacheSize;
		// Written straight into the shadow's static map by reflection. Only cacheSize is set, so
		// the other sizes stay 0.
		Field map = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
		map.setAccessible(true);
		((Map<String, PackageStats>) map.get(null)).put(pkg, stats);
	}

	/**
	 * Records the cache cleans asked of the package manager, whose host bodies are empty, and
	 * refuses size queries for the packages in sizeRefused.
	 */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class CleanRecordingPackageManager extends ShadowApplicationPackageManager {
		/**
		 * Static, because Robolectric creates the shadow instance itself; startApp clears both.
		 */
		public static final List<String> cleaned = new ArrayList<String>();
		public static final Set<String> sizeRefused = new HashSet<String>();

		@Implementation
		protected void getPackageSizeInfoAsUser(String packageName, int userId, IPackageStatsObserver observer) {
			if (sizeRefused.contains(packageName)) {
				// Thrown before super is called, so a refused package never reaches the stats map.
				throw new SecurityException("size refused: " + packageName);
			}
			super.getPackageSizeInfoAsUser(packageName, userId, observer);
		}

		@Implementation
		protected void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
			// Only records the package; the observer is never called, so no completion callback
			// arrives.
			cleaned.add(packageName);
		}

		@Implementation
		protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
			// Records the size too: CacheClear.cleanAllCache leaves "all, 9223372036854775807",
			// which is Long.MAX_VALUE.
			cleaned.add("all, " + size);
		}
	}

	/** Position of the row whose view textId shows the text. */
	protected static int rowOf(AdapterView<?> list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row fresh with no convert view and returns the first match. A row
			// without the textId view fails with a NullPointerException.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	protected Intent nextStartedActivity() {
		// Takes the oldest started activity off the shadow's queue, so each call sees the next
		// one. Returns null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}
}
