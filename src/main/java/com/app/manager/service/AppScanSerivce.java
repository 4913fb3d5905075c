/*
 * Answers the scan screen's questions about app health. It reports how many apps may run at
 * startup, whether APK backups exist on external storage, how many installed apps could move to SD
 * card, whether apps have been sorted into folders and whether any app is locked. It is a
 * process-wide singleton, and init must build it from a Context before getInstance is used. Each
 * result is computed fresh on every call from DataManager, the package manager or the file system.
 */
package com.app.manager.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.app.manager.core.Backup;
import com.app.manager.core.ProgramItemFolderManager;
import com.app.manager.core.Startup;
import com.app.manager.database.DataManager;
import com.app.manager.model.ProgramItem;
import com.app.manager.utils.CheckAppLocation;
import com.app.manager.utils.MyPkgManagerUtil;

import java.io.File;
import java.util.List;

public class AppScanSerivce {
    private static AppScanSerivce sInstance;
    private static final String TAG = AppScanSerivce.class.getSimpleName();
    private Context mContext;
    private PackageManager pm;

    /**
     * Later calls are ignored, so the first Context passed stays in use.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new AppScanSerivce(context);
        }
    }

    /**
     * Throws instead of creating the instance, because only init has a Context to build it with.
     */
    public static AppScanSerivce getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("instance can not be null");
        }
        return sInstance;
    }

    private AppScanSerivce(Context context) {
        this.mContext = context;
        // Captured once and used by getStartupApps; appToSDs fetches its own through
        // getPackageManager.
        pm = mContext.getPackageManager();
    }

    private PackageManager getPackageManager() {
        return mContext.getPackageManager();
    }

    /**
     * Builds the whole startup list just to count it, so it costs as much as getStartupApps.
     */
    public int getStartupAppCount() {
        return getStartupApps().size();
    }

    public List<ProgramItem> getStartupApps(){
        Startup startup = new Startup(pm, mContext);
        return startup.getAllowStartProgramItems();
    }

    /**
     * True only when the backup folder exists under the external storage root and holds at least
     * one entry.
     */
    public boolean isBackup() {
        String rootPath = MyPkgManagerUtil.getExternalStoragePath();

        if (rootPath == null) {
            return false;
        }

        String path = rootPath + File.separator + Backup.DEST_FOLDER_APPMANAGER_BACKUP;

        File file = new File(path);
        if (file.exists()) {
            // list() is null for a plain file or a folder that cannot be read.
            String[] names = file.list();
            if (names != null && names.length > 0)
                return true;
            else
                return false;
        } else
            return false;
    }
    
    public int appToSDs() {
	int count = 0;
        PackageManager pm = getPackageManager();
        List<PackageInfo> packageInfoList = MyPkgManagerUtil
                .ignoreSystemInstalledApps(pm);
        // Entries without applicationInfo are skipped and never counted.
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo pkgInfo = packageInfoList.get(i);
            if (pkgInfo.applicationInfo != null) {
                // Only apps whose movable info is MOVE_TO_SDCARD are counted; every other result is ignored.
                int res = CheckAppLocation.getAppMovealbeInfo(pm,
                        pkgInfo.applicationInfo);
                switch (res) {
                case CheckAppLocation.MOVE_TO_SDCARD:
                    count++;
                    break;
                default:
                    break;

                }
            }

        }
        return count;
    }
    
    public boolean isClassified() {
	boolean res = false;
	List<ProgramItem> programList = DataManager.getInstance().getProgramManagerList();
	// Returns true at the first entry whose package differs from FLAG_NEW_FOLDER_PACKAGE; an empty
	// list, or one holding only such entries, gives false.
	for(ProgramItem item : programList) {
	    String pkg = item.getPackageName();
	    if(ProgramItemFolderManager.FLAG_NEW_FOLDER_PACKAGE.equals(pkg)) {
		continue;
	    }
	    res = true;
	    break;
	}
	return res;
    }
    
    public boolean isAppLock() {
	// Any package in the lock list makes this true.
	return DataManager.getInstance().getApkLockPackageList().size() > 0;
    }

}
