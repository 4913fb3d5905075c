/*
 * Tests the APK list screen against real APK files built on the emulated external storage. Each
 * test starts from four files written by makeApk, then opens AppManagerItemActivity and drives its
 * list through position, row and click, which all find a row by the app name shown in it. The
 * setup order matters: the files must exist before the activity is built and scans storage, and
 * rows are read only once the list has an adapter. The expected count of 3 out of the 4 files
 * shows that the file under the Backup folder is left out of the scan.
 */
package com.app.manager.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.manager.AppTestCase;
import com.app.manager.ui.activities.AppManagerItemActivity;
import com.easy.app.manager.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ApkManagerTest extends AppTestCase {

	private AppManagerItemActivity activity;
	private ListView list;
	private File installedApk;
	private File otherApk;
	private File otherApkNewer;

	/** Builds a tiny real APK with aapt: a manifest and a label string. */
	static File makeApk(File dest, String pkg, String version, String label) throws Exception {
		// Each call gets a fresh temp source tree, so several APKs can be built in one setup
		// without sharing files.
		File src = Files.createTempDirectory("apk").toFile();
		new File(src, "res/values").mkdirs();
		try (FileWriter w = new FileWriter(new File(src, "AndroidManifest.xml"))) {
			w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
					+ "\" android:versionName=\"" + version + "\"><application android:label=\"@string/label\"/></manifest>");
		}
		try (FileWriter w = new FileWriter(new File(src, "res/values/strings.xml"))) {
			w.write("<resources><string name=\"label\">" + label + "</string></resources>");
		}
		// Parent folders such as Download may not exist on fresh storage, and aapt needs the
		// folder to write the output file.
		dest.getParentFile().mkdirs();
		// aapt is run from the PATH against the framework resources at a fixed path; inheritIO
		// passes its messages to the test output.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml", "-S",
				src + "/res", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", dest.getPath())
				.inheritIO().start();
		// waitFor blocks until aapt exits, and any non-zero exit code fails the setup before a
		// missing file could pass for a scan result.
		assertEquals(0, aapt.waitFor());
		assertTrue(dest.isFile());
		return dest;
	}

	@Before
	public void apksOnStorage() throws Exception {
		// Storage must report mounted before files are placed on it and before the activity scans
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		// a.alpha is both installed and on disk, which is what makes the Alpha row show the
		// installed mark.
		installApp("a.alpha", "Alpha", true);
		installedApk = makeApk(new File(storage, "Download/alpha.apk"), "a.alpha", "1.0", "Alpha App");
		otherApk = makeApk(new File(storage, "zeta.apk"), "z.zeta", "2.0", "Zeta App");
		// This second file of package z.zeta has a newer version, to check that two files of one
		// package stay separate items.
		otherApkNewer = makeApk(new File(storage, "Download/zeta-2.1.apk"), "z.zeta", "2.1", "Zeta App 2.1");
		makeApk(new File(storage, "EasyAppManager/Backup/old.apk"), "o.old", "1.0", "Old App");
		// setup runs the activity through resume, but the adapter is set later, so the rows are
		// read only after waitFor sees it.
		activity = Robolectric.buildActivity(AppManagerItemActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.app_manager_item_list_view);
		waitFor(() -> list.getAdapter() != null);
	}

	private int position(String label) {
		return rowOf(list, R.id.app_name_text, label);
	}

	private View row(String label) {
		return list.getAdapter().getView(position(label), null, list);
	}

	private void click(String label) {
		int i = position(label);
		// A real tap passes both the row view and its position to the list's listener, so both are
		// given here.
		list.performItemClick(row(label), i, i);
	}

	@Test
	public void apkFilesAreListedInstalledAndDeleted() {
		assertEquals("Scanned 3 APKs", ((TextView) activity.findViewById(R.id.app_manager_app_num)).getText().toString());
		// The about text is the version with a v prefix, two spaces, then Formater.formatFileSize
		// of the real file length.
		assertEquals("v1.0  " + com.app.manager.utils.Formater.formatFileSize(installedApk.length()),
				((TextView) row("Alpha App").findViewById(R.id.app_about_text)).getText().toString());
		assertEquals(View.VISIBLE, row("Alpha App").findViewById(R.id.installed_text).getVisibility());
		assertEquals(View.GONE, row("Zeta App").findViewById(R.id.installed_text).getVisibility());

		// Two files of one package are two items: unticking one keeps the other selected.
		click("Zeta App");
		click("Zeta App 2.1");
		// The second click on the same row unticks it, so only zeta.apk stays selected.
		click("Zeta App 2.1");
		// With only zeta.apk ticked, install starts a view intent carrying that file's URI and the
		// APK MIME type.
		activity.findViewById(R.id.app_manager_item_install_text).performClick();
		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(otherApk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		activity.findViewById(R.id.app_manager_item_delete_text).performClick();
		// Delete asks first; button1 is the dialog's positive button, and only the ticked file is
		// removed.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertFalse(otherApk.exists());
		assertTrue(installedApk.exists());
		assertTrue(otherApkNewer.exists());
		// The count drops from 3 to 2, and the two position calls look up the rows that remain.
		assertEquals("Scanned 2 APKs", ((TextView) activity.findViewById(R.id.app_manager_app_num)).getText().toString());
		position("Alpha App");
		position("Zeta App 2.1");
	}

	@Test
	public void installAndDeleteAskForASelectionFirst() {
		// With nothing ticked, both actions only show a toast and delete no file.
		activity.findViewById(R.id.app_manager_item_install_text).performClick();
		assertEquals("Please select APK(s) first.", ShadowToast.getTextOfLatestToast());
		// Clearing the first toast makes sure the second assertion reads a toast shown by delete.
		ShadowToast.reset();
		activity.findViewById(R.id.app_manager_item_delete_text).performClick();
		assertEquals("Please select APK(s) first.", ShadowToast.getTextOfLatestToast());
		assertTrue(otherApk.exists());
	}
}
