/*
 * Runs the quick scan screen over a set of packages and checks its eight rows, the count of items
 * that need optimizing, and what one-touch optimize cleans and reports. The
 * CleanRecordingPackageManager shadow, set by the class annotation, records cleaning calls in
 * cleaned and refuses size queries for packages in sizeRefused. rows() turns the list into
 * comparable strings.
 */
package com.app.manager.ui;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.manager.AppTestCase;
import com.app.manager.ui.activities.AppScanActivity;
import com.app.manager.ui.activities.CacheCleanerActivity;
import com.easy.app.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = AppTestCase.CleanRecordingPackageManager.class)
public class QuickScanTest extends AppTestCase {

	private ListView list;

	/**
	 * Header rows carry a title view. Item rows are read as good or bad from the drawable their
	 * mark's background was created from, then the item text follows, e.g. "bad: 1 app startup.".
	 */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.scan_item_title_text);
			if (title != null) {
				rows.add(title.getText().toString());
				continue;
			}
			View mark = row.findViewById(R.id.scan_item_image);
			int good = shadowOf(mark.getBackground()).getCreatedFromResId();
			rows.add((good == R.drawable.mark_good_quick_scan ? "good: " : "bad: ")
					+ ((TextView) row.findViewById(R.id.scan_item_text)).getText());
		}
		return rows;
	}

	@Test
	public void scanShowsEightRowsAndOneTouchOptimizeCleansTheCache() throws Exception {
		PackageInfo movable = installApp("a.alpha", "Alpha", true);
		movable.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
		shadowOf(app.getPackageManager()).installPackage(movable);
		// A second launcher activity of Alpha: its cache still counts once.
		addLauncherActivity("a.alpha", "a.alpha.Second");
		installApp("d.delta", "Delta", false);
		addBootReceiver("d.delta", true);
		// A launcher app whose size cannot be asked does not hold up the scan.
		installApp("e.echo", "Echo", true);
		CleanRecordingPackageManager.sizeRefused.add("e.echo");
		// Alpha's 3072 bytes of cache show as 3072 / 1024 = 3.00KB. The app's own package is given
		// zero.
		giveStats("a.alpha", 3072);
		giveStats(app.getPackageName(), 0);

		AppScanActivity activity = Robolectric.buildActivity(AppScanActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.scan_listView);
		final View optimize = activity.findViewById(R.id.one_touch_optim_text);
		// The scan counts as finished once the optimize button is enabled.
		waitFor(() -> optimize.isEnabled());
		assertEquals(Arrays.asList("Optimization", "bad: 1 app startup.", "bad: 3.00KB cache found",
				"Apps Scan", "bad: Your apps have not been backed up.", "bad: Move 1 scanned app to SD card.",
				"bad: Your apps are not classified into folders.", "bad: No app is protected by App lock."),
				rows());
		TextView needOptimize = (TextView) activity.findViewById(R.id.items_need_optim_text);
		// Only the Optimization section counts here: startup and cache are both bad, so 2, though
		// the Apps Scan items are bad too.
		assertEquals("2 items need optimize", needOptimize.getText().toString());

		optimize.performClick();
		// Exactly one cleaning call is recorded, with Long.MAX_VALUE as its amount.
		assertEquals(Arrays.asList("all, " + Long.MAX_VALUE), CleanRecordingPackageManager.cleaned);
		assertEquals("good: 0KB cache found", rows().get(2));
		// The cache row turns good while startup stays bad, so the count falls from 2 to 1, and
		// the toast reports 0 forbidden.
		assertEquals("1 items need optimize", needOptimize.getText().toString());
		assertEquals("Optimization completed , clean 3.00KB cache , forbid 0 startup.",
				ShadowToast.getTextOfLatestToast());

		((Button) list.getAdapter().getView(2, null, list).findViewById(R.id.scan_item_button)).performClick();
		assertEquals(CacheCleanerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
