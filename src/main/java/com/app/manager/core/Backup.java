/*
 * Copies app package files into an EasyAppManager/Backup folder on external storage and lists
 * archives and installed apps to choose from. The constructor creates the folders and sets
 * destFolder, which each public backup method checks first; with no external storage path it stays
 * null and backupApps returns -1. Backup files are named from the app label and version, and an
 * existing file of the same name is never overwritten.
 */
package com.app.manager.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.app.manager.model.ProgramItem;
import com.app.manager.utils.MyPkgManagerUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Backup {

	private static final String TAG = Backup.class.getSimpleName();

	public static final String DEST_FOLDER_APPMANAGER = "EasyAppManager";
	public static final String DEST_FOLDER_APPMANAGER_BACKUP = "EasyAppManager/Backup";

	private static final String PACKAGE_SUFFIX = ".apk";
	private String destFolder = null;
	private PackageManager mPackageManager;

	public Backup(PackageManager pm) {
		mPackageManager = pm;
		createBackupFolder();
	}

	/**
	 * The parent folder is made first, since mkdir creates one level only. If the parent cannot be
	 * made, destFolder keeps the parent's path, so later copies go into EasyAppManager itself.
	 */
	private void createBackupFolder() {
		destFolder = getDestFoler(DEST_FOLDER_APPMANAGER);
		if (destFolder != null) {
			File file = new File(destFolder);
			boolean success = true;
			if (!file.exists()) {
				success = file.mkdir();
			}
			if (success) {
				destFolder = getDestFoler(DEST_FOLDER_APPMANAGER_BACKUP);
				File backupDir = new File(destFolder);
				if (!backupDir.exists()) {
					backupDir.mkdir();
				}
			}
		}
	}

	public String getDestFolder() {
		return destFolder;
	}

	/**
	 * Returns archives whose package is not installed first, then each installed package, so an
	 * app with both an installed copy and a loose archive appears once, as the installed copy.
	 */
	public List<ProgramItem> getAllApks() {
		List<PackageInfo> installedPkgs = MyPkgManagerUtil
				.ignoreSystemInstalledApps(mPackageManager);
		List<String> pkgPathsInPhone = MyPkgManagerUtil.findAllPackage();
		List<String> installedPkgNames = new ArrayList<String>();
		for (PackageInfo packageInfo : installedPkgs) {
			installedPkgNames.add(packageInfo.applicationInfo.packageName);
		}
		List<ProgramItem> allApksItems = new ArrayList<ProgramItem>();
		for (int i = 0; i < pkgPathsInPhone.size(); i++) {
			String path = pkgPathsInPhone.get(i);
			PackageInfo pInfo = mPackageManager.getPackageArchiveInfo(path, 0);
			if (pInfo == null || pInfo.applicationInfo == null) {
				continue;
			}
			String packageName = pInfo.applicationInfo.packageName;
			if (!installedPkgNames.contains(packageName)) {
				ProgramItem pi = MyPkgManagerUtil
						.getProgramItemFromPackageInfo(pInfo, mPackageManager);
				if (pi != null) {
					allApksItems.add(pi);
				}
			}
		}
		for (PackageInfo packageInfo : installedPkgs) {
			ProgramItem pi = MyPkgManagerUtil.getProgramItemFromPackageInfo(
					packageInfo, mPackageManager);
			if (pi != null) {
				allApksItems.add(pi);
			}
		}
		return allApksItems;
	}

	/**
	 * Copies each named installed package's source file as label.apk; a name the PackageManager
	 * does not know is logged and skipped.
	 */
	private void backupAllApps(List<String> backupPackageNames) {
		if (destFolder == null) {
			return;
		}
		int size = backupPackageNames.size();
		for (int i = 0; i < size; i++) {
			String packageName = backupPackageNames.get(i);
			try {
				PackageInfo pi = mPackageManager.getPackageInfo(packageName, 0);
				String label = pi.applicationInfo.loadLabel(mPackageManager)
						.toString();
				String destPath = destFolder + File.separator + label
						+ PACKAGE_SUFFIX;
				File file = new File(destPath);
				if (!file.exists()) {
					copyFile(pi.applicationInfo.sourceDir, destPath);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param mProgramItems
	 * @return -1: destFolder is null,  other: how much apks after backup
	 */
	public int backupApps(List<ProgramItem> mProgramItems) {
		if (destFolder == null) {
			return -1;
		}
		int size = mProgramItems.size();
		for (int i = 0; i < size; i++) {
			ProgramItem pi = mProgramItems.get(i);
			String label = pi.getLabel();
			String sourceDir = pi.getSourceDir();
			String version = pi.getVersionName();
			String destPath = null;
			// Items with no source path get no copy.
			if (sourceDir != null) {
				// A separator in a label would name a folder, so it becomes '_'.
				label = label.replace(File.separatorChar, '_');
				// The name is label, a space, version and .apk: label Maps and version 2.1 give
				// Maps 2.1.apk; with no version it is Maps.apk.
				if (version != null) {
					destPath = destFolder + File.separator + label + " "
							+ version + PACKAGE_SUFFIX;
				} else {
					destPath = destFolder + File.separator + label
							+ PACKAGE_SUFFIX;
				}
				File file = new File(destPath);
				// An existing file with that name is kept, so backing up the same label and
				// version twice copies it once.
				if (!file.exists()) {
					copyFile(sourceDir, destPath);
				}
			}
		}
		// Counts every entry in the folder, including earlier backups, not only files copied in
		// this call. A folder that could not be made or read holds none.
		String[] names = new File(destFolder).list();
		return names == null ? 0 : names.length;
	}

	/**
	 * Returns null when no external storage path is known, which leaves destFolder null and turns
	 * backupApps into a -1 return.
	 */
	private String getDestFoler(String folderName) {
		String sdcardPath = MyPkgManagerUtil.getExternalStoragePath();
		if (sdcardPath == null) {
			return null;
		}
		return sdcardPath + File.separator + folderName;
	}

	private void copyFile(String sourcePath, String destPath) {
		if (sourcePath == null || destPath == null) {
			return;
		}
		// The streams are closed on every path.
		try (FileInputStream input = new FileInputStream(sourcePath);
				BufferedInputStream inBuff = new BufferedInputStream(input);
				FileOutputStream output = new FileOutputStream(destPath);
				BufferedOutputStream outBuff = new BufferedOutputStream(output)) {

			// Copies in 2048-byte chunks until read returns -1 at end of file.
			byte[] bytes = new byte[2048];
			int len = -1;
			while ((len = inBuff.read(bytes)) != -1) {
				outBuff.write(bytes, 0, len);
			}
			outBuff.flush();

		} catch (Exception e) {
			e.printStackTrace();
			// A part copy would pass for a backup, and later backups would skip it.
			new File(destPath).delete();
		}
	}
}
