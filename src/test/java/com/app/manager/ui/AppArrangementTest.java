/*
 * Tests the folder arrangement screen: a gallery of folders above a grid of apps, where ticking an
 * app stores it in the selected folder. Helpers read folder names from the gallery adapter, read
 * stored packages straight from DataManager, and drive the name dialog and the folder popup menu;
 * after a dialog button the main looper is idled so posted work has run before the asserts. open
 * must be called first in each test, because it sets gallery and grid and waits for the adapter
 * that arrives after setup.
 */
package com.app.manager.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.manager.AppTestCase;
import com.app.manager.core.ProgramItemFolderManager;
import com.app.manager.database.DataManager;
import com.app.manager.model.AppFolder;
import com.app.manager.model.ProgramItem;
import com.app.manager.ui.activities.AppArrangementActivity;
import com.app.manager.ui.activities.FolderActivity;
import com.app.manager.ui.views.AppFolderView;
import com.easy.app.manager.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppArrangementTest extends AppTestCase {

	private AppArrangementActivity activity;
	private Gallery gallery;
	private GridView grid;

	@Before
	public void installApps() {
		// Both apps are installed before any activity is built, so the grid lists them.
		installApp("a.alpha", "Alpha", true);
		installApp("b.beta", "Beta", true);
	}

	private void open() throws Exception {
		// Each call builds a new activity, which lets a test open the screen a second time.
		activity = Robolectric.buildActivity(AppArrangementActivity.class).setup().get();
		gallery = (Gallery) activity.findViewById(R.id.gallery);
		grid = (GridView) activity.findViewById(R.id.porgram_gridview);
		// The wait covers the selected view too, since chooseFolderMenuItem clicks it and the
		// tests cast it to AppFolderView.
		waitFor(() -> gallery.getAdapter() != null && gallery.getSelectedView() != null);
	}

	private List<String> folderNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			names.add(((AppFolder) gallery.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private List<String> storedPackages(String folderName) {
		// The lookup key is a ProgramItem that carries only the folder name, so the result comes
		// from storage, not from the views.
		ProgramItem folder = new ProgramItem();
		folder.setFolderName(folderName);
		List<String> packages = new ArrayList<String>();
		for (ProgramItem pi : DataManager.getInstance().getProgramManagerList(folder)) {
			packages.add(pi.getPackageName());
		}
		return packages;
	}

	private void tickApp(String packageName) {
		// Clicks the first grid item with that package; an AssertionError names the package if the
		// grid does not list it.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (packageName.equals(((ProgramItem) grid.getAdapter().getItem(i)).getPackageName())) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		throw new AssertionError(packageName + " not listed");
	}

	private static void clickButton(Dialog dialog, int id) {
		((Button) dialog.findViewById(id)).performClick();
	}

	private Dialog enterFolderName(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The name is typed into the first child of the latest dialog's custom panel.
		FrameLayout custom = (FrameLayout) dialog.findViewById(R.id.customPanel);
		((EditText) custom.getChildAt(0)).setText(name);
		clickButton(dialog, R.id.button1);
		// Idling after the positive button lets the posted work run, and the dialog is returned so
		// callers can check whether it closed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return dialog;
	}

	private static int helpDialogsShown() {
		int count = 0;
		// Counts every dialog shown so far whose title reads Help, including those of an earlier
		// activity in the same test.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
			if (title != null && "Help".equals(title.getText().toString())) {
				count++;
			}
		}
		return count;
	}

	private void chooseFolderMenuItem(int index) {
		// Clicking the selected folder opens a popup whose list holds the folder actions; these
		// tests use index 0 to rename and 2 to delete.
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.list);
		list.performItemClick(null, index, index);
	}

	@Test
	public void foldersAreMadeFilledRenamedDeletedAndSentToTheDesktop() throws Exception {
		open();
		// On the first open the help dialog is showing, and it is dismissed with its positive
		// button.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals(1, helpDialogsShown());
		clickButton(help, R.id.button1);
		// Four folders exist at the start, and Game is the one selected.
		assertEquals(Arrays.asList("Common", "Game", "Social", "Tool"), folderNames());
		assertEquals("Game", ((AppFolder) gallery.getSelectedItem()).getName());

		tickApp("a.alpha");
		tickApp("b.beta");
		// Game already holds one stored entry at index 0, so the two ticked apps sit at 1 and 2 in
		// tick order.
		assertEquals(Arrays.asList("a.alpha", "b.beta"), storedPackages("Game").subList(1, 3));
		AppFolderView folderView = (AppFolderView) gallery.getSelectedView();
		// The folder view shows one icon per stored app, in the slots first and second.
		assertNotNull(folderView.findViewById(R.id.first).getBackground());
		assertNotNull(folderView.findViewById(R.id.second).getBackground());
		tickApp("a.alpha");
		assertFalse(storedPackages("Game").contains("a.alpha"));
		// Unticking alpha leaves one app, so the second slot loses its icon.
		assertNull(((AppFolderView) gallery.getSelectedView()).findViewById(R.id.second).getBackground());

		activity.findViewById(R.id.add_folder_image_button).performClick();
		// A valid name closes the dialog, selects the new folder and stores only the marker entry
		// FLAG_NEW_FOLDER_PACKAGE.
		assertFalse(enterFolderName("Work").isShowing());
		assertEquals("Work", ((AppFolder) gallery.getSelectedItem()).getName());
		assertEquals(Arrays.asList(ProgramItemFolderManager.FLAG_NEW_FOLDER_PACKAGE), storedPackages("Work"));

		chooseFolderMenuItem(0);
		enterFolderName("Office");
		assertTrue(folderNames().contains("Office"));
		// Renaming moves that single stored entry to Office, so Work has none left.
		assertEquals(1, storedPackages("Office").size());
		assertTrue(storedPackages("Work").isEmpty());

		activity.findViewById(R.id.send_to_desktop_image_button).performClick();
		// The shortcut is sent as a launcher install broadcast whose inner intent opens
		// FolderActivity with FOLDER_NAME set to the folder.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Office", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(FolderActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("Office", target.getStringExtra("FOLDER_NAME"));

		chooseFolderMenuItem(2);
		// After the confirmation, the folder is gone both from the gallery and from storage.
		clickButton(ShadowDialog.getLatestDialog(), R.id.button1);
		assertFalse(folderNames().contains("Office"));
		assertTrue(storedPackages("Office").isEmpty());

		// Deleting a folder in the middle: the one that takes its place shows its own ticks.
		gallery.setSelection(1);
		// Idling lets the new selection reach the gallery before its selected view is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		chooseFolderMenuItem(2);
		clickButton(ShadowDialog.getLatestDialog(), R.id.button1);
		// With Common, Game, Social and Tool left, Game at position 1 is deleted and Social moves
		// into that place; ticking beta must then be stored in Social.
		assertEquals("Social", ((AppFolder) gallery.getSelectedItem()).getName());
		tickApp("b.beta");
		assertTrue(storedPackages("Social").contains("b.beta"));

		open();
		// Opening the screen again shows no new help, so the count stays 1.
		assertEquals(1, helpDialogsShown());
	}

	@Test
	public void leavingWhileTheFoldersLoadEndsTheLoad() throws Exception {
		// Between holdLoads and finishLoads the folder load has not finished, so the loading
		// dialog is still up when the activity is torn down.
		CountDownLatch hold = holdLoads();
		ActivityController<AppArrangementActivity> controller = Robolectric.buildActivity(AppArrangementActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		controller.pause().stop().destroy();
		// Destroying the activity must dismiss the loading dialog, and finishing the load
		// afterwards must not show the help dialog.
		assertFalse(loading.isShowing());
		finishLoads(hold);
		assertEquals(0, helpDialogsShown());
	}

	@Test
	public void emptyAndTakenFolderNamesAreRefused() throws Exception {
		open();
		activity.findViewById(R.id.add_folder_image_button).performClick();
		// An empty name keeps the dialog open.
		assertTrue(enterFolderName("").isShowing());
		activity.findViewById(R.id.add_folder_image_button).performClick();
		enterFolderName("Game");
		assertEquals("This folder is already existed.", ShadowToast.getTextOfLatestToast());
		// A name that is taken gives a toast, and the gallery still holds four folders.
		assertEquals(4, folderNames().size());

		chooseFolderMenuItem(0);
		enterFolderName("Tool");
		assertEquals("This folder is already existed.", ShadowToast.getTextOfLatestToast());
		// Renaming to a taken name is refused the same way and leaves Game selected under its old
		// name.
		assertEquals("Game", ((AppFolder) gallery.getSelectedItem()).getName());
	}
}
