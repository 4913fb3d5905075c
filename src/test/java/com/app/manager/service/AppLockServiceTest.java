/*
 * Each test starts with two installed launcher apps, the password 1234 and a.alpha locked. The
 * lock test drives the service by feeding resume events through the shadow usage-stats manager and
 * advancing the main looper, then checks which activities were started. The boot test checks when
 * BootReceiver starts the service.
 */
package com.app.manager.service;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.manager.AppTestCase;
import com.app.manager.core.BootReceiver;
import com.app.manager.database.DataManager;
import com.app.manager.ui.activities.AppLockLoginActivity;
import com.app.manager.ui.activities.AppManagerActivity;
import com.app.manager.ui.activities.FolderActivity;
import com.easy.app.manager.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppLockServiceTest extends AppTestCase {

	@Before
	public void lockAnApp() {
		installApp("a.alpha", "Alpha", true);
		installApp("b.beta", "Beta", true);
		DataManager.getInstance().addOrUpdatePassword("1234");
		DataManager.getInstance().addApkLockPackage("a.alpha");
	}

	/** Event times are wall-clock times; the service polls on the looper's clock. */
	private void comesToForeground(String packageName, String className) throws InterruptedException {
		UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
				.setClass(className).setTimeStamp(System.currentTimeMillis())
				.setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
		// The sleep keeps the service's next query end, taken from the wall clock, past the
		// event's stamp, so the event falls inside the window.
		Thread.sleep(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void pressDigits(AppLockLoginActivity pad, int... ids) {
		for (int id : ids) {
			pad.findViewById(id).performClick();
		}
	}

	@Test
	public void lockedAppLaunchOpensThePadAndTheRightPasswordStartsIt() throws Exception {
		// After setup and pause, the manager screen has started the lock service; its intent is
		// taken off the queue and checked.
		Robolectric.buildActivity(AppManagerActivity.class).setup().pause();
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		assertEquals(AppLockService.class.getName(), serviceIntent.getComponent().getClassName());
		// Robolectric only records started services, so the service is built here from that
		// intent.
		Robolectric.buildService(AppLockService.class, serviceIntent).create().startCommand(0, 1);

		comesToForeground("b.beta", "b.beta.Main");
		assertNull(nextStartedActivity());
		comesToForeground("a.alpha", "a.alpha.Main");
		Intent padIntent = assertPadOpensFor("a.alpha");

		AppLockLoginActivity pad = Robolectric.buildActivity(AppLockLoginActivity.class, padIntent).setup().get();
		// The pad's own resume event makes it the previous class for the next resume, as on a
		// device.
		comesToForeground(app.getPackageName(), AppLockLoginActivity.class.getName());
		// 9999 is not the stored 1234, so the pad's text shows the error.
		pressDigits(pad, R.id.password_set_number9, R.id.password_set_number9,
				R.id.password_set_number9, R.id.password_set_number9);
		assertEquals("Wrong password!",
				((TextView) pad.findViewById(R.id.password_set_set_password_text)).getText().toString());
		pressDigits(pad, R.id.password_set_number1, R.id.password_set_number2,
				R.id.password_set_number3, R.id.password_set_number4);
		Intent launch = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, launch.getAction());
		assertEquals("a.alpha.Main", launch.getComponent().getClassName());
		assertTrue(pad.isFinishing());

		// This resume comes right after the pad, so it is not a launch and no second pad opens.
		comesToForeground("a.alpha", "a.alpha.Main");
		assertNull(nextStartedActivity());

		// Started from the desktop folder, the locked app still gets the pad.
		comesToForeground(app.getPackageName(), FolderActivity.class.getName());
		comesToForeground("a.alpha", "a.alpha.Main");
		assertPadOpensFor("a.alpha");
	}

	private Intent assertPadOpensFor(String packageName) {
		// Two starts in this order: the pad with the package as an extra, then the home screen.
		// Each call consumes one.
		Intent padIntent = nextStartedActivity();
		assertEquals(AppLockLoginActivity.class.getName(), padIntent.getComponent().getClassName());
		assertEquals(packageName, padIntent.getStringExtra("package_name"));
		Intent home = nextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		return padIntent;
	}

	@Test
	public void bootStartsTheServiceOnlyWithAPasswordAndALockedApp() {
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(AppLockService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// With the locked list empty, the receiver starts nothing, even though the password is
		// still set.
		DataManager.getInstance().clearApkLockPackage();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
