/*
 * Tests the cache cleaner screen with a package manager shadow that records clean requests in
 * CleanRecordingPackageManager.cleaned. giveStats sets each app's cache size before the activity
 * scans; apps with a cache are listed, while the header counts every scanned app and sums the
 * sizes. With the app itself included there are four apps, and 2048 plus 4096 bytes makes the
 * 6.00KB total. holdLoads and finishLoads frame a rescan to check what the list shows in between.
 */
package com.app.manager.ui;

import android.widget.ListView;
import android.widget.TextView;

import com.app.manager.AppTestCase;
import com.app.manager.ui.activities.CacheCleanerActivity;
import com.easy.app.manager.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;

/**
 * The recording shadow replaces the package manager for every test here, so the cleaned list can
 * be asserted.
 */
@Config(shadows = AppTestCase.CleanRecordingPackageManager.class)
public class CacheCleanerTest extends AppTestCase {

	private ActivityController<CacheCleanerActivity> controller;
	private CacheCleanerActivity activity;
	private ListView list;

	@Before
	public void appsWithCache() throws Exception {
		installApp("a.alpha", "Alpha", true);
		installApp("b.beta", "Beta", true);
		installApp("c.gamma", "Gamma", true);
		giveStats("a.alpha", 2048);
		giveStats("b.beta", 0);
		giveStats("c.gamma", 4096);
		// The app under test is scanned too and gets a zero size, which is why four apps are
		// counted but only two are listed.
		giveStats(app.getPackageName(), 0);
		controller = Robolectric.buildActivity(CacheCleanerActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.cache_cleaner_list_view);
		waitFor(() -> list.getAdapter() != null);
	}

	private String rowText(int position, int id) {
		// Renders the row at position with no recycled view and returns the text of the view with
		// that id.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private int rowOf(String label) {
		return rowOf(list, R.id.app_name_text, label);
	}

	@Test
	public void appsWithCacheAreListedAndCleaned() {
		assertEquals("Scanned 4 app(s), total 6.00KB",
				((TextView) activity.findViewById(R.id.cache_cleaner_app_num)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// 2048 bytes show as 2.00KB and 4096 bytes as 4.00KB.
		assertEquals("Cache:2.00KB", rowText(rowOf("Alpha"), R.id.app_about_text));
		int gamma = rowOf("Gamma");
		assertEquals("Cache:4.00KB", rowText(gamma, R.id.app_about_text));
		list.performItemClick(list.getAdapter().getView(gamma, null, list), gamma, gamma);

		activity.findViewById(R.id.cache_cleaner_clean_selected_text).performClick();
		// Cleaning one ticked app records just its package and removes its row.
		assertEquals(Collections.singletonList("c.gamma"), CleanRecordingPackageManager.cleaned);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alpha", rowText(0, R.id.app_name_text));

		activity.findViewById(R.id.cache_cleaner_select_all_imageview).performClick();
		activity.findViewById(R.id.cache_cleaner_clean_selected_text).performClick();
		// With all rows selected, one request is recorded as all, followed by Long.MAX_VALUE
		// instead of one per package, and the list empties.
		assertEquals(Arrays.asList("c.gamma", "all, " + Long.MAX_VALUE), CleanRecordingPackageManager.cleaned);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("Clean done.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRescanKeepsTheShownRowsAndRunsOnceEvenWithASizeNotAsked() throws Exception {
		installApp("e.echo", "Echo", true);
		// Echo is installed after the first scan and its size request is refused, yet it is still
		// counted: 5 apps, with the total still at 6.00KB.
		CleanRecordingPackageManager.sizeRefused.add("e.echo");
		CountDownLatch hold = holdLoads();
		controller.pause().resume();
		list.layout(0, 0, 480, 800);
		// During the rescan, after a layout, the list still shows the two earlier rows.
		assertEquals(2, list.getAdapter().getCount());
		// A second pause and resume happens before finishLoads, and afterwards the list still
		// holds two rows.
		controller.pause().resume();
		finishLoads(hold);
		assertEquals("Scanned 5 app(s), total 6.00KB",
				((TextView) activity.findViewById(R.id.cache_cleaner_app_num)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void nothingSelectedAndNothingToCleanAreSaid() throws Exception {
		activity.findViewById(R.id.cache_cleaner_clean_selected_text).performClick();
		assertEquals("Please select APK(s) first.", ShadowToast.getTextOfLatestToast());
		// All selected, leave and come back: the selection is gone and select-all selects again.
		activity.findViewById(R.id.cache_cleaner_select_all_imageview).performClick();
		// The old adapter is kept so the wait can see the rescan set a new one.
		Object before = list.getAdapter();
		controller.pause().resume();
		waitFor(() -> list.getAdapter() != before);
		activity.findViewById(R.id.cache_cleaner_select_all_imageview).performClick();
		activity.findViewById(R.id.cache_cleaner_clean_selected_text).performClick();
		// Only the one all request is recorded.
		assertEquals(Collections.singletonList("all, " + Long.MAX_VALUE), CleanRecordingPackageManager.cleaned);
		activity.findViewById(R.id.cache_cleaner_clean_selected_text).performClick();
		assertEquals("No cache can be cleaned.", ShadowToast.getTextOfLatestToast());
		// With nothing left, the next clean only shows a toast and records no further request.
		assertEquals(1, CleanRecordingPackageManager.cleaned.size());
	}
}
