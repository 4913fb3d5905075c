/*
 * Checks the startup screen's list of apps with boot receivers, its root-tips dialog, how its
 * loading behaves across a pause, and the tabs of the optimize screen. Tests build packages and
 * boot receivers through the AppTestCase helpers, drive activities with Robolectric, and read
 * dialogs through ShadowDialog.
 */
package com.app.manager.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.manager.AppTestCase;
import com.app.manager.ui.activities.AppOptimizeTabActivity;
import com.app.manager.ui.activities.CacheCleanerActivity;
import com.app.manager.ui.activities.StartupActivity;
import com.app.manager.ui.views.ShowRootTipsDialog;
import com.easy.app.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTestCase {

	@Test
	public void bootAppsAreListedAndATapWithoutRootShowsTheTips() throws Exception {
		installApp("d.delta", "Delta", false);
		installApp("e.eps", "Eps", false);
		PackageInfo system = installApp("s.sys", "Sys", false);
		// The system flag is set on the returned info and the package is installed again, so Sys
		// counts as a system app. It has a boot receiver but must not be listed.
		system.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		shadowOf(app.getPackageManager()).installPackage(system);
		addBootReceiver("e.eps", false);
		addBootReceiver("d.delta", true);
		addBootReceiver("s.sys", true);

		StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.startup_list_view);
		waitFor(() -> list.getAdapter() != null);
		// Delta and Eps are both counted, whichever boolean their receiver was added with. Only
		// the system app is left out.
		assertEquals("Startup Apps (2)", ((TextView) activity.findViewById(R.id.startup_app_num)).getText().toString());
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			labels.add(((TextView) row.findViewById(R.id.app_name_text)).getText().toString());
		}
		assertEquals(Arrays.asList("Delta", "Eps"), labels);
		assertEquals(View.GONE, activity.findViewById(R.id.startup_forbit_all_text).getVisibility());

		// In this setup, tapping a row shows the root tips dialog rather than acting on the app.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(tips instanceof ShowRootTipsDialog);
		// The dialog's second button starts a view intent for a web page, and after that the
		// dialog is no longer shown.
		tips.findViewById(R.id.button2).performClick();
		Intent browser = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getData().toString().startsWith("http://www.google.com/"));
		assertFalse(tips.isShowing());
	}

	@Test
	public void leavingWhileTheListLoadsEndsTheLoadAndComingBackLoadsAgain() throws Exception {
		installApp("d.delta", "Delta", false);
		addBootReceiver("d.delta", true);
		// Loads are held before setup, so the loading dialog is still up when the activity is
		// paused.
		CountDownLatch hold = holdLoads();
		ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		controller.pause();
		assertFalse(loading.isShowing());
		controller.resume();
		finishLoads(hold);
		// The latest dialog may be a new one opened by the reload on resume. Either way it is
		// closed once the load completes, and the count then shows Delta.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Startup Apps (1)", ((TextView) controller.get().findViewById(R.id.startup_app_num)).getText().toString());
	}

	/**
	 * Finds the tab by tag, then checks that its indicator text equals the tag and that its
	 * content intent targets the given activity class.
	 */
	private static void assertTab(TabHost tabs, String tag, Class<?> screen) {
		TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tag);
		assertEquals(tag, ((TextView) shadowOf(spec).getIndicatorAsView()).getText().toString());
		assertEquals(screen.getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void optimizeTabsOpenOnTheCacheCleanerWithoutRoot() {
		TabHost tabs = Robolectric.buildActivity(AppOptimizeTabActivity.class).setup().get().getTabHost();
		assertTab(tabs, "Startup", StartupActivity.class);
		assertTab(tabs, "Cache cleaner", CacheCleanerActivity.class);
		assertEquals("Cache cleaner", tabs.getCurrentTabTag());
	}
}
