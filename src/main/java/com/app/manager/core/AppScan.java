/*
 * Reports whether a backup exists: true only when external storage has a path and its
 * EasyAppManager/Backup folder exists with at least one entry.
 */
package com.app.manager.core;

import com.app.manager.utils.MyPkgManagerUtil;

import java.io.File;

public class AppScan {

	private static final String TAG = AppScan.class.getSimpleName();
	public AppScan() {
	}

	public boolean isBackup() {
		boolean isBackup = false;
		String rootPath = MyPkgManagerUtil.getExternalStoragePath();
		if (rootPath != null) {
			String path = rootPath + File.separator
					+ Backup.DEST_FOLDER_APPMANAGER_BACKUP;
			File file = new File(path);
			if (file.exists() && (file.list().length > 0)) {
				isBackup = true;
			}
		}
		return isBackup;
	}

}
