/*
 * Tests the backup screen, which copies the APK file of each ticked installed app into a Backup
 * folder on external storage. installWithApk gives each app a small temp file as its source, so a
 * backup can be compared byte for byte; setup installs three such apps, mounts storage and opens
 * the activity. The other tests cover a folder path blocked by a file, an empty selection and
 * removed storage.
 */
package com.app.manager.ui;

import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.app.manager.AppTestCase;
import com.app.manager.ui.activities.BackupActivity;
import com.easy.app.manager.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BackupTest extends AppTestCase {

	private BackupActivity activity;
	private ListView list;

	private File installWithApk(String pkg, String label, String content) throws Exception {
		File apk = File.createTempFile(pkg, ".apk");
		Files.write(apk.toPath(), content.getBytes("UTF-8"));
		// The PackageInfo from installApp is changed and installed again through the shadow
		// package manager, so the app reports the temp file as its source.
		PackageInfo info = installApp(pkg, label, false);
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		return apk;
	}

	@Before
	public void open() throws Exception {
		// Storage is mounted before the activity is built, since the backup writes to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		installWithApk("a.alpha", "Alpha", "alpha apk");
		installWithApk("b.beta", "Beta", "beta apk bytes");
		installWithApk("c.gamma", "Gamma", "gamma");
		activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.backup_listView);
		waitFor(() -> list.getAdapter() != null);
	}

	private void click(String label) {
		int i = rowOf(list, R.id.app_name_text, label);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void selectedAppsAreCopiedToTheBackupFolder() throws Exception {
		int listed = list.getAdapter().getCount();
		assertEquals("Existing APK (" + listed + ")",
				((TextView) activity.findViewById(R.id.backup_app_num)).getText().toString());
		click("Alpha");
		click("Beta");
		activity.findViewById(R.id.backup_backup_selected_text).performClick();
		// The result arrives later, so the test waits for a toast that starts with Backup
		// Completed! before reading files.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Backup Completed!"));

		File folder = new File(Environment.getExternalStorageDirectory(), "EasyAppManager/Backup");
		// Each copy is named from the label and version, such as Alpha 1.0.apk, and holds the same
		// bytes as its source.
		assertArrayEquals("alpha apk".getBytes("UTF-8"), Files.readAllBytes(new File(folder, "Alpha 1.0.apk").toPath()));
		assertArrayEquals("beta apk bytes".getBytes("UTF-8"), Files.readAllBytes(new File(folder, "Beta 1.0.apk").toPath()));
		// Only the two ticked apps are copied, and their rows leave the list.
		assertEquals(2, folder.list().length);
		assertEquals(listed - 2, list.getAdapter().getCount());
	}

	@Test
	public void aBackupFolderThatCannotBeMadeFails() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "EasyAppManager");
		// Removes the folder tree and writes an empty file where the root folder would be, so the
		// Backup folder cannot be made under it.
		new File(root, "Backup").delete();
		root.delete();
		Files.write(root.toPath(), new byte[0]);
		// A new activity is built after the blocking file exists.
		activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.backup_listView);
		waitFor(() -> list.getAdapter() != null);
		click("Alpha");
		activity.findViewById(R.id.backup_backup_selected_text).performClick();
		waitFor(() -> "Backup failed.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void nothingSelectedAndNoStorageAreSaid() {
		activity.findViewById(R.id.backup_backup_selected_text).performClick();
		assertEquals("You didn't choose any Apps to backup.", ShadowToast.getTextOfLatestToast());
		// Storage is removed only after the empty-selection check, so the next backup with Alpha
		// ticked reaches the storage check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click("Alpha");
		activity.findViewById(R.id.backup_backup_selected_text).performClick();
		assertEquals("Backup failed. No SD card inserted.", ShadowToast.getTextOfLatestToast());
	}
}
