/*
 * Splits non-system apps that receive the boot-completed broadcast into two lists. The allow list
 * holds packages with an enabled receiver. The forbid list holds packages from a second query that
 * also includes disabled components, minus those already allowed. The constructor builds the allow
 * list first because the second query also returns enabled receivers and relies on that list to
 * drop them. This app's own package and system apps are left out of both, and each package appears
 * at most once across the two lists.
 */
package com.app.manager.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import com.app.manager.model.ProgramItem;
import com.app.manager.utils.Log;
import com.app.manager.utils.MyPkgManagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 获取系统开机自启动活动应用列表
 *
 */
public class Startup {

    private static final String TAG = Startup.class.getSimpleName();
    private PackageManager mPackageManager;
    private Context mContext;
    /**
     * Same string as Intent.ACTION_BOOT_COMPLETED, which the queries below use directly.
     */
    public final static String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    private List<ProgramItem> forbidStartList = null;
    private List<ProgramItem> allowStartList = null;
    /**
     * Used to keep this app out of both lists.
     */
    private String selfPackageName = null;

    public Startup(PackageManager packageManager, Context context) {
        mContext = context;
        mPackageManager = packageManager;
        selfPackageName = context.getPackageName();
        initData();
    }

    private void initData() {
        // Order matters: setForbidStartItem reads allowStartList through existedInAllow, which
        // would hit a null list if it ran first.
        setAllowStartItem();
        setForbidStartItem();
    }

    /**
     * 通过API，获取开机自启动的应用列表
     */
    private void setAllowStartItem() {
        allowStartList = new ArrayList<ProgramItem>();

        Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED, null);

        // With flags 0 the query returns only enabled receivers.
        List<ResolveInfo> resolveInfotList = mPackageManager.queryBroadcastReceivers(intent, 0);

        for (ResolveInfo ri : resolveInfotList) {
            String packageName = ri.activityInfo.packageName;

            // A package with several boot receivers is kept once, with the first receiver's class
            // name as its service name.
            if (!existedInAllow(packageName) && !selfPackageName.equals(packageName)) {
                ApplicationInfo applicationInfo = ri.activityInfo.applicationInfo;
                if (applicationInfo != null
                        && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = mPackageManager.getPackageInfo(packageName, 0);
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                        // uninstalled since the receiver query
                        continue;
                    }
                    Log.v(TAG, "[setAllowStartItem]label == " + packageInfo.applicationInfo.loadLabel(mPackageManager));
                    // An item is added only when the helper returns non-null.
                    ProgramItem pi = MyPkgManagerUtil.getProgramItemFromPackageInfo(packageInfo, mPackageManager);
                    if (pi != null) {
                        pi.setPackageName(packageName);
                        pi.setServiceName(ri.activityInfo.name);
                        allowStartList.add(pi);
                    }
                }
            }
        }
    }

    /**
     * 通过API，获取不允许开机自启动的应用列表
     */
    private void setForbidStartItem() {
        forbidStartList = new ArrayList<ProgramItem>();

        Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);

        // GET_DISABLED_COMPONENTS makes the result include disabled receivers as well as enabled
        // ones, so the allow-list check below is what narrows this list.
        List<ResolveInfo> resolveInfotList = mPackageManager.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);

        for (ResolveInfo ri : resolveInfotList) {
            String packageName = ri.activityInfo.packageName;
            // existedInForbid keeps a package with several receivers to one entry, as
            // existedInAllow does for the allow list.
            if (!existedInAllow(packageName) && !existedInForbid(packageName) && !selfPackageName.equals(packageName)) {
                ApplicationInfo applicationInfo = ri.activityInfo.applicationInfo;
                if (applicationInfo != null
                        && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = mPackageManager.getPackageInfo(packageName, 0);
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    ProgramItem pi = MyPkgManagerUtil.getProgramItemFromPackageInfo(packageInfo, mPackageManager);
                    if (pi != null) {
                        pi.setPackageName(packageName);
                        pi.setServiceName(ri.activityInfo.name);
                        forbidStartList.add(pi);
                    }
                }
            }
        }
    }

    /**
     * Linear scan by package name; a null name returns false.
     */
    private boolean existedInAllow(String packageName) {
        if (packageName != null) {
            for (ProgramItem pi : allowStartList) {
                if (packageName.equals(pi.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as existedInAllow, over the forbid list.
     */
    private boolean existedInForbid(String packageName) {
        if (packageName != null) {
            for (ProgramItem pi : forbidStartList) {
                if (packageName.equals(pi.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both getters return the lists built at construction; they are not refreshed.
     */
    public List<ProgramItem> getAllowStartProgramItems() {
        return allowStartList;
    }
    public List<ProgramItem> getForbitStartProgramItems() {
        return forbidStartList;
    }
}
