/*
 * Tests the activity that a folder shortcut opens. store writes ProgramItems into a folder through
 * ProgramItemFolderManager; given FOLDER_NAME in its intent, the activity shows only the stored
 * apps that are installed, launches one on click and closes on a touch, and without the extra it
 * finishes at once.
 */
package com.app.manager.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.app.manager.AppTestCase;
import com.app.manager.core.ProgramItemFolderManager;
import com.app.manager.database.DataManager;
import com.app.manager.model.ProgramItem;
import com.app.manager.ui.activities.FolderActivity;
import com.easy.app.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FolderActivityTest extends AppTestCase {

	private static void store(String folderName, String packageName) {
		ProgramItem pi = new ProgramItem();
		pi.setFolderName(folderName);
		pi.setPackageName(packageName);
		pi.setLabel(packageName);
		ProgramItemFolderManager.addProgramItem(pi);
	}

	@Test
	public void folderShortcutShowsItsInstalledAppsAndLaunchesThem() {
		installApp("a.alpha", "Alpha", true);
		ProgramItemFolderManager.addNewFoler("Work");
		store("Work", "a.alpha");
		// gone.app is stored but not installed, so the grid shows one app while DataManager keeps
		// both entries.
		store("Work", "gone.app");
		Intent intent = new Intent(app, FolderActivity.class).putExtra("FOLDER_NAME", "Work");
		FolderActivity activity = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();

		assertEquals("Work", ((TextView) activity.findViewById(R.id.folder_title)).getText().toString());
		GridView grid = (GridView) activity.findViewById(R.id.folder_gird_view);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(2, DataManager.getInstance().getProgramManagerList().size());

		// Clicking the rendered cell launches the app's main component.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent launch = nextStartedActivity();
		assertEquals("a.alpha", launch.getComponent().getPackageName());
		assertEquals("a.alpha.Main", launch.getComponent().getClassName());

		assertFalse(activity.isFinishing());
		// A touch down event finishes the activity.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAFolderNameItCloses() {
		FolderActivity activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
		assertTrue(activity.isFinishing());
	}
}
