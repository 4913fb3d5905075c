/*
 * Builds, once in the constructor, a list of package archives found on the device, each marked as
 * installed or not, and installs or deletes an archive by path. Each path from
 * MyPkgManagerUtil.findAllPackage is parsed with the PackageManager, turned into a ProgramItem and
 * compared with the packages that ignoreSystemInstalledApps returns. installPackage and
 * deletePackage do not rebuild the list, so it reflects the device only as it was when this
 * instance was made.
 */
package com.app.manager.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.app.manager.model.ProgramItem;
import com.app.manager.utils.Log;
import com.app.manager.utils.MyPkgManagerUtil;
import com.easy.app.manager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppInstallAndDel {

	private static final String TAG = AppInstallAndDel.class.getSimpleName();

	private Context mContext;
	private PackageManager mPackageManager;

	private List<ProgramItem> mProgramItems;

	public AppInstallAndDel(Context context) {
		mContext = context;
		mPackageManager = context.getPackageManager();
		initProgramItems();
	}

	public List<ProgramItem> getProgramItems() {
		return mProgramItems;
	}

	private void initProgramItems() {
		mProgramItems = new ArrayList<ProgramItem>();
		List<PackageInfo> installedPkgs = MyPkgManagerUtil
				.ignoreSystemInstalledApps(mPackageManager);
		List<String> pkgPathsInPhone = MyPkgManagerUtil.findAllPackage();
		int size = pkgPathsInPhone.size();
		for (int i = 0; i < size; i++) {
			String path = pkgPathsInPhone.get(i);
			PackageInfo pInfo = mPackageManager.getPackageArchiveInfo(path, 0);
			// Paths the PackageManager cannot parse as an archive are skipped and never reach the
			// list.
			if (pInfo == null || pInfo.applicationInfo == null) {
				continue;
			}
			String packageName = pInfo.applicationInfo.packageName;
			Log.v(TAG, i + ",  packageName ========= " + packageName);
			ProgramItem pi = MyPkgManagerUtil.getProgramItemFromPath(mContext,
					path);
			if (pi == null) {
				continue;
			}
			// Installed means the same package name and the same version name as an installed
			// package, or both versions null; an archive of another version of an installed app
			// counts as not installed.
			if (existedInInstalled(installedPkgs, pi)) {
				pi.setInstalled(true);
			} else {
				pi.setInstalled(false);
			}
			// Items without an icon get the launcher icon, so every listed item has one.
			if (pi.getIcon() == null) {
				pi.setIcon(mContext.getResources().getDrawable(
						R.drawable.ic_launcher));
			}
			mProgramItems.add(pi);
		}
	}

	/**
	 * Hands the file to the system package installer through an ACTION_VIEW intent with the
	 * package archive MIME type; NEW_TASK lets a context that is not an activity start it.
	 */
	public void installPackage(Context context, String filePath) {
		if (filePath == null) {
			Log.v(TAG, "file path is null");
			return;
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filePath)),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void deletePackage(String filePath) {
		if (filePath == null) {
			return;
		} else {
			File file = new File(filePath);
			// Only an existing regular file is deleted; the result of delete is not returned to
			// the caller.
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		}
	}

	private boolean existedInInstalled(List<PackageInfo> installedPkgs,
			ProgramItem pi) {
		boolean existed = false;
		String packageName = pi.getPackageName();
		String versionName = pi.getVersionName();
		if (packageName == null) {
			return false;
		}
		for (PackageInfo packageInfo : installedPkgs) {
			if (packageName.equals(packageInfo.packageName)
					&& ((versionName != null && (versionName
							.equals(packageInfo.versionName))) || ((versionName == null) && (packageInfo.versionName == null)))) {
				existed = true;
			}
		}
		return existed;
	}

}
