/*
 * Drives the app-to-SD, uninstaller and manager-tab screens under Robolectric and checks what they
 * list and which intents they start. Each test installs packages through the AppTestCase helpers,
 * builds an activity, waits until its list has an adapter, and reads the rows through texts().
 * assertDetailsOf takes the next started intent, so launches must be asserted in the order the
 * clicks happen.
 */
package com.app.manager.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.manager.AppTestCase;
import com.app.manager.ui.activities.AppManagerItemActivity;
import com.app.manager.ui.activities.AppManagerTabActivity;
import com.app.manager.ui.activities.AppToSDActivity;
import com.app.manager.ui.activities.BackupActivity;
import com.app.manager.ui.activities.UnistallActivity;
import com.easy.app.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerScreensTest extends AppTestCase {

	/**
	 * Renders every adapter position with no recycled view and takes its label: the app-name view
	 * of an uninstaller row, else the name view of an app-to-SD row, else the row itself. A row
	 * with neither id that is not a TextView would throw ClassCastException.
	 */
	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View name = row.findViewById(R.id.app_name_text);
			if (name == null) {
				name = row.findViewById(R.id.apptosd_listview_item_name_text);
			}
			// Header and notice rows are text views themselves.
			texts.add(((TextView) (name == null ? row : name)).getText().toString());
		}
		return texts;
	}

	/**
	 * The intent must open the system's application details page, with its data in the package:
	 * URI form, e.g. package:a.alpha.
	 */
	private void assertDetailsOf(String packageName) {
		Intent details = nextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + packageName, details.getDataString());
	}

	@Test
	public void appsAreSplitByWhetherTheyCanMoveAndMovableOnesOpenTheirDetails() throws Exception {
		PackageInfo movable = installApp("a.alpha", "Alpha", false);
		movable.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
		// The returned info is changed after install, so it is installed again through the shadow
		// package manager to report the new install location.
		shadowOf(app.getPackageManager()).installPackage(movable);
		installApp("b.beta", "Beta", false);
		AppToSDActivity activity = Robolectric.buildActivity(AppToSDActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.apptosd_list_view);
		waitFor(() -> list.getAdapter() != null);
		List<String> rows = texts(list);
		// The list is a header, the movable apps, a second header, then the phone-only apps. With
		// one movable app, seven rows give 7 - 3 = 4 phone-only apps. The count is derived because
		// the package manager may report apps besides Beta.
		int phoneOnly = rows.size() - 3;
		assertEquals("Apps that can be moved to SD card (1)", rows.get(0));
		assertEquals("Alpha", rows.get(1));
		assertEquals("Phone only (" + phoneOnly + ")", rows.get(2));
		assertTrue(rows.contains("Beta"));

		// Position 1 is Alpha's row, right under the movable header.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertDetailsOf("a.alpha");
		// Move all, with a single movable app, leads to that app's details as well.
		activity.findViewById(R.id.apptosd_move_all_text).performClick();
		assertDetailsOf("a.alpha");
	}

	@Test
	public void aReloadKeepsTheShownListUntilItCompletes() throws Exception {
		PackageInfo movable = installApp("a.alpha", "Alpha", false);
		movable.installLocation = PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL;
		shadowOf(app.getPackageManager()).installPackage(movable);
		// Its location rests on the system's default, which the host's package service can't give.
		PackageInfo unspecified = installApp("c.gamma", "Gamma", false);
		unspecified.installLocation = PackageInfo.INSTALL_LOCATION_UNSPECIFIED;
		shadowOf(app.getPackageManager()).installPackage(unspecified);
		ActivityController<AppToSDActivity> controller = Robolectric.buildActivity(AppToSDActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.apptosd_list_view);
		waitFor(() -> list.getAdapter() != null);
		List<String> rows = texts(list);
		assertEquals(Arrays.asList("Apps that can be moved to SD card (1)", "Alpha"), rows.subList(0, 2));
		// Gamma is in neither section, so an unspecified location keeps an app out of the list
		// entirely.
		assertFalse(rows.contains("Gamma"));

		// While loads are held, two pause-resume rounds may start reloads that cannot finish. Move
		// all must still act on the list already shown.
		CountDownLatch hold = holdLoads();
		controller.pause().resume().pause().resume();
		controller.get().findViewById(R.id.apptosd_move_all_text).performClick();
		assertDetailsOf("a.alpha");
		finishLoads(hold);
		// After the held loads are released, the rows must match the first load exactly.
		assertEquals(rows, texts(list));
	}

	@Test
	public void withNothingMovableTheNoticeShowsAndMoveAllSaysSo() throws Exception {
		installApp("b.beta", "Beta", false);
		AppToSDActivity activity = Robolectric.buildActivity(AppToSDActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.apptosd_list_view);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Apps that can be moved to SD card (0)", texts(list).get(0));
		// With no movable app, the notice row takes the place of the app rows under the header.
		assertEquals(activity.getString(R.string.congratulations), texts(list).get(1));
		activity.findViewById(R.id.apptosd_move_all_text).performClick();
		assertEquals("All apps have already moved to SD.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uninstallerListsUserAppsButThisOneAndOpensTheirDetails() throws Exception {
		installApp("a.alpha", "Alpha", false);
		installApp("b.beta", "Beta", false);
		UnistallActivity activity = Robolectric.buildActivity(UnistallActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.unistaller_list_view);
		waitFor(() -> list.getAdapter() != null);
		List<String> rows = texts(list);
		// Exactly two rows: this list has no header rows, and the app under test is left out.
		assertEquals(2, rows.size());
		assertTrue(rows.contains("Alpha") && rows.contains("Beta"));
		assertFalse(rows.contains(activity.getString(R.string.app_name)));
		assertEquals("User Apps (2)", ((TextView) activity.findViewById(R.id.unistall_app_num)).getText().toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// This test does not fix the row order, so the expected package follows the label of row
		// 0.
		assertDetailsOf(rows.get(0).equals("Alpha") ? "a.alpha" : "b.beta");
	}

	@Test
	public void managerTabsOpenOnTheUninstaller() {
		TabHost tabs = Robolectric.buildActivity(AppManagerTabActivity.class).setup().get().getTabHost();
		// Tags, indicator texts and content activities are matched by index.
		String[] tags = {"Uninstaller", "APK manager", "App to SD", "Backup"};
		Class<?>[] screens = {UnistallActivity.class, AppManagerItemActivity.class, AppToSDActivity.class,
				BackupActivity.class};
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tags[i]);
			assertEquals(tags[i], ((TextView) shadowOf(spec).getIndicatorAsView()).getText().toString());
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals("Uninstaller", tabs.getCurrentTabTag());
	}
}
