/*
 * Splits the launchable apps into locked and unlocked lists by the package names DataManager keeps
 * as locked, and writes the password and lock changes back to DataManager. The two lists are built
 * once in the constructor; lockApp and unlockApp change only the stored list, so the lists the
 * getters return do not move items between them.
 */
package com.app.manager.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.app.manager.database.DataManager;
import com.app.manager.model.ProgramItem;
import com.app.manager.utils.MyPkgManagerUtil;

import java.util.ArrayList;
import java.util.List;

public class AppLock {

	private Context mContext;
	private PackageManager mPm;

	private List<ProgramItem> mLockItems;
	private List<ProgramItem> mUnlockItems;

	public AppLock(Context c) {
		mContext = c;
		mPm = mContext.getPackageManager();
		initData();
	}

	public void setPassword(String password) {
		DataManager.getInstance().addOrUpdatePassword(password);
	}

	public List<ProgramItem> getmLockItems() {
		return mLockItems;
	}

	public List<ProgramItem> getmUnlockItems() {
		return mUnlockItems;
	}

	private void initData() {
		mLockItems = new ArrayList<ProgramItem>();
		mUnlockItems = new ArrayList<ProgramItem>();

		List<String> lockList = DataManager.getInstance()
				.getApkLockPackageList();
		List<ProgramItem> launcherItems = getLaunchItems();

		// The app's own package is left out of both lists, so it cannot be locked from here.
		String selfPackageName = mContext.getPackageName();
		for (ProgramItem launcherItem : launcherItems) {
			String packageName = launcherItem.getPackageName();
			if (selfPackageName.equals(packageName)) {
				continue;
			}
			if (lockList.contains(packageName)) {
				mLockItems.add(launcherItem);
			} else {
				mUnlockItems.add(launcherItem);
			}
		}
	}

	private List<ProgramItem> getLaunchItems() {
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		// An app with several launcher activities resolves more than once; packageNames keeps the
		// first and drops repeats, so two launcher activities of one package give one item.
		List<ResolveInfo> resolveInfos = mPm.queryIntentActivities(intent, 0);
		List<String> packageNames = new ArrayList<String>();
		List<ProgramItem> items = new ArrayList<ProgramItem>();
		for (ResolveInfo rInfo : resolveInfos) {
			String pkgName = rInfo.activityInfo.packageName;
			if (packageNames.contains(pkgName)) {
				continue;
			}
			packageNames.add(pkgName);
			PackageInfo packageInfo = null;
			// On NameNotFoundException packageInfo stays null and is still passed on; only a
			// non-null ProgramItem is kept.
			try {
				packageInfo = mPm.getPackageInfo(pkgName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			ProgramItem pi = MyPkgManagerUtil
					.getProgramItemFromPackageInfo(packageInfo, mPm);
			if (pi != null) {
				items.add(pi);
			}
		}
		return items;
	}

	public void lockApp(ProgramItem pi) {
		DataManager.getInstance().addApkLockPackage(pi.getPackageName());
	}

	public void unlockApp(ProgramItem pi) {
		DataManager.getInstance().deleteApkLockPackage(pi.getPackageName());
	}

}
