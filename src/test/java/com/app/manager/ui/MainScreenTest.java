/*
 * Tests the main screen. texts renders every row of a list or grid and collects the text of one
 * TextView, which checks five sections and eight tools in order. Item clicks and the quick scan
 * button are then checked against the activities they start, and the back key first closes the
 * sliding drawer before a second press finishes the activity.
 */
package com.app.manager.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.app.manager.AppTestCase;
import com.app.manager.ui.activities.AppManagerActivity;
import com.app.manager.ui.activities.AppOptimizeTabActivity;
import com.app.manager.ui.activities.AppScanActivity;
import com.app.manager.ui.activities.UnistallActivity;
import com.easy.app.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestCase {

	private static List<String> texts(android.widget.AdapterView<?> view, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each row is rendered with no recycled view, so its text comes straight from the
			// adapter.
			View row = view.getAdapter().getView(i, null, view);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	@Test
	public void mainScreenShowsSectionsAndToolsAndOpensThem() throws Exception {
		AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.main_list_view);
		GridView grid = (GridView) activity.findViewById(R.id.main_grid_view);
		assertEquals(Arrays.asList("Top apps", "App arrangement", "App manager", "App optimization",
				"App privacy"), texts(list, R.id.MainListItemTextView));
		assertEquals(Arrays.asList("Startup", "Backup", "App lock", "App to SD", "Desktop folder",
				"APK manager", "Cache cleaner", "Uninstaller"), texts(grid, R.id.main_grid_view_name));

		// The list position 3 is App optimization and the grid position 7 is Uninstaller, as the
		// order asserted above shows.
		list.performItemClick(null, 3, 3);
		assertEquals(AppOptimizeTabActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 7, 7);
		assertEquals(UnistallActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		((Button) activity.findViewById(R.id.quick_scan_button)).performClick();
		assertEquals(AppScanActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(R.id.main_slide_drawer);
		drawer.open();
		// With the drawer open, Back only closes it and the activity stays.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(drawer.isOpened());
		assertFalse(activity.isFinishing());
		// With the drawer closed, the same key finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
