/*
 * Keeps user-defined app folders in step with the installed launcher apps and builds the lists a
 * folder screen shows. The constructor queries launcher activities and deletes stored rows whose
 * package no longer has one. It then builds a flat list of every launcher app and a list of
 * folders grouped from the remaining rows. The static methods edit folder rows through the
 * DataManager singleton and cannot touch an instance's lists, so an instance reflects the database
 * only as of its construction. A row whose package is FLAG_NEW_FOLDER_PACKAGE marks a folder that
 * exists even with no apps.
 */
package com.app.manager.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import com.app.manager.database.DataManager;
import com.app.manager.model.AppFolder;
import com.app.manager.model.ProgramItem;
import com.app.manager.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义文件夹辅助类
 *
 */
public class ProgramItemFolderManager {

    private static final String TAG = "ProgramItemFolderManager";

    /**
     * Filled by initOtherFolder with one AppFolder per distinct folder name, in name order.
     */
    private List<AppFolder> folderList = null;
    /**
     * Filled by initHomeFolder with one item per launcher package that the package manager can
     * still resolve, in HashSet iteration order.
     */
    private List<ProgramItem> allItems = null;
    private PackageManager mPackageManager = null;
    /**
     * Package name stored on the placeholder row that addNewFoler creates; that row keeps an empty
     * folder in the database and is skipped whenever apps are listed.
     */
    public static final String FLAG_NEW_FOLDER_PACKAGE = "**flag_new_folder_package**";

    public ProgramItemFolderManager(Context context) {
        mPackageManager = context.getPackageManager();
        // The whole database sync and list building runs here, so constructing an instance
        // performs package queries and database writes.
        initData();
    }

    private void initData() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 通过查询，获得所有ResolveInfo对象.
        List<ResolveInfo> apps = mPackageManager.queryIntentActivities(mainIntent, 0);

        // A set, because an app with several launcher activities yields one ResolveInfo per
        // activity but must count once.
        HashSet<String> allPackageName = new HashSet<String>();
        for (int i = 0; i < apps.size(); i ++) {
            ResolveInfo ri = apps.get(i);
            allPackageName.add(ri.activityInfo.packageName);
        }

        List<ProgramItem> databaseProgramItems = DataManager.getInstance().getProgramManagerList();
        Log.i(TAG, "databaseProgramItems.size = " + databaseProgramItems.size());
        // Several rows of one package collapse to a single name here, so each stale package
        // triggers one delete call, made with an item that carries only the package name.
        HashSet<String> databasePackageName = getDatabasePackageName(databaseProgramItems);

        // 删除数据库中已不在启动器列表里的应用
        Iterator<String> iterator = databasePackageName.iterator();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            // The placeholder is never a real launcher package, so without this check every empty
            // folder would be deleted at startup.
            if (!FLAG_NEW_FOLDER_PACKAGE.equals(packageName)) {
                if (!allPackageName.contains(packageName)) {
                    ProgramItem pi = new ProgramItem();
                    pi.setPackageName(packageName);
                    DataManager.getInstance().deleteProgramManagerAllItems(pi);
                }
            }
        }

        // Both folder builders run only after stale packages are removed from the database, and
        // the folders are built from the rows that remain.
        databaseProgramItems = DataManager.getInstance().getProgramManagerList();
        initHomeFolder(apps, allPackageName);
        initOtherFolder(databaseProgramItems);
    }

    /**
     * Collects the distinct package names of the given rows; an empty list gives an empty set.
     */
    private HashSet<String> getDatabasePackageName(List<ProgramItem> databaseProgramItems) {
        HashSet<String> packageNames = new HashSet<String> ();
        for (ProgramItem pi : databaseProgramItems) {
            packageNames.add(pi.getPackageName());
        }
        return packageNames;
    }

    /**
     * Returns the list built at construction; later static edits are not reflected in it.
     */
    public List<AppFolder> getFolderList() {
        return folderList;
    }

    public List<ProgramItem> getAllItemsList() {
        return allItems;
    }

    /**
     * 初始化Home folder数据
     */
    private void initHomeFolder(List<ResolveInfo> apps, HashSet<String> allPackageName) {
        allItems = new ArrayList<ProgramItem> ();
        for (String packageName : allPackageName) {
            ApplicationInfo applicationInfo = null;
            try {
                // A package can vanish between the activity query and this lookup; it is then
                // logged and left out rather than added without a label or icon.
                applicationInfo = mPackageManager.getPackageInfo(packageName, 0).applicationInfo;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInfo != null) {
                ProgramItem pi = new ProgramItem();
                pi.setLabel(applicationInfo.loadLabel(mPackageManager).toString());
                pi.setPackageName(packageName);
                pi.setIcon(applicationInfo.loadIcon(mPackageManager));
                allItems.add(pi);
            }
        }
    }

    /**
     * 初始化其它folder, 从数据库读取
     */
    private void initOtherFolder(List<ProgramItem> databaseProgramItems) {
        folderList = new ArrayList<AppFolder> ();
        ComparatorProgramItem comparator = new ComparatorProgramItem();
        // Sorting by folder name puts each folder's rows next to each other, which the single pass
        // below needs in order to start a new AppFolder only when the name changes.
        // Collections.sort is stable, so rows within a folder keep their database order.
        Collections.sort(databaseProgramItems, comparator);
        int size = databaseProgramItems.size();
        String preFolderName = null;
        AppFolder tempFolder = null;
        for (int i = 0; i < size; i ++) {
            ProgramItem pi = databaseProgramItems.get(i);
            String currentFodlerName = pi.getFolderName();
            // On the first row preFolderName is null and equals returns false, so a folder always
            // starts. Trace: rows A/placeholder, B/x, A/y sort to A/placeholder, A/y, B/x, giving
            // folder A holding y and folder B holding x.
            if (!currentFodlerName.equals(preFolderName)) {
                if (tempFolder != null) {
                   folderList.add(tempFolder);
                }
                tempFolder = new AppFolder();
                tempFolder.setName(currentFodlerName);
            }
            // Placeholder rows only open their folder, so a folder with nothing but its
            // placeholder ends up with an empty app list.
            if (!FLAG_NEW_FOLDER_PACKAGE.equals(pi.getPackageName())) {
                if (pi.getIcon() == null) {
                    String packageName = pi.getPackageName();
                    try {
                        // Icons are loaded only for rows that lack one; if the package cannot be
                        // found the item is still added, with no icon.
                        pi.setIcon(mPackageManager.getPackageInfo(packageName, 0).applicationInfo.loadIcon(mPackageManager));
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                tempFolder.getApps().add(pi);
            }
            preFolderName = currentFodlerName;
        }
        // The loop adds a folder only when a later name appears, so the last one is added here;
        // with no rows folderList stays empty.
        if (tempFolder != null) {
            folderList.add(tempFolder);
        }
    }

    /**
     * 添加一个新的文件夹
     */
    public static boolean addNewFoler(String folderName) {
        Log.v(TAG, "addNewFoler = " + folderName);
        if (folderName == null || folderName.length() == 0) {
            return false;
        }

        ProgramItem pi = new ProgramItem();
        pi.setFolderName(folderName);
        // Returns false without writing when DataManager reports a folder of this name already
        // exists.
        if (DataManager.getInstance().existedFolder(pi)) {
            return false;
        }

        // The placeholder row gives the new folder a presence in the database before any app is
        // added to it.
        pi.setPackageName(FLAG_NEW_FOLDER_PACKAGE);
        pi.setLabel(FLAG_NEW_FOLDER_PACKAGE);
        DataManager.getInstance().addProgramManagerItem(pi);
        return true;
    }

    /**
     * Return codes of updateFolderName.
     */
    public static final int ERROR_SAME_FOLDER = 3;
    public static final int ERROR_EXISTED = 2;
    public static final int ERROR_STRING_EMPTY = 1;
    public static final int OK_UPDATE = 0;
    /**
     * 重命名文件夹名
     * @param preFolderName
     * @param newFolderName
     * @return ERROR_SAME_FOLDER, ERROR_EXISTED, ERROR_STRING_EMPTY, OK_UPDATE
     */
    public static int updateFolderName(String preFolderName, String newFolderName) {
        Log.v(TAG, "updateFolderName = " + preFolderName + ", new = " + newFolderName);
        // Checks run in this order: an empty name gives 1, a missing old folder gives
        // ERROR_EXISTED (2), a new name already in use gives ERROR_SAME_FOLDER (3), and only then
        // is the rename applied, returning 0. Renaming A to A returns 3, since A exists as the new
        // name.
        if (preFolderName == null || preFolderName.length() == 0
                || newFolderName == null || newFolderName.length() == 0) {
            return ERROR_STRING_EMPTY;
        }
        ProgramItem preItem = new ProgramItem();
        preItem.setFolderName(preFolderName);
        if (!DataManager.getInstance().existedFolder(preItem)) {
            return ERROR_EXISTED;
        }

        ProgramItem newItem = new ProgramItem();
        newItem.setFolderName(newFolderName);
        if (DataManager.getInstance().existedFolder(newItem)) {
            return ERROR_SAME_FOLDER;
        }

        DataManager.getInstance().updateProgramManagerList(preItem, newItem);
        return OK_UPDATE;
    }

    /**
     * 在文件夹中添加一项应用
     */
    public static boolean addProgramItem(ProgramItem pi) {
        // pi must not be null, because its package name is read for logging before any check.
        Log.v(TAG, "addProgramItem = " + pi.getPackageName());
        String folderName = pi.getFolderName();
        String packageName = pi.getPackageName();
        String label = pi.getLabel();
        if (folderName == null || packageName == null || label == null
                || folderName.length() == 0 || packageName.length() == 0 || label.length() == 0) {
            return false;
        }

        // Returns false without writing when DataManager's isPackageProgramManager reports this
        // item.
        if (DataManager.getInstance().isPackageProgramManager(pi)) {
            return false;
        }
        DataManager.getInstance().addProgramManagerItem(pi);
        return true;
    }

    /**
     * 在文件夹中删除一项应用
     */
    public static boolean deteteProgramItem(ProgramItem pi) {
        Log.v(TAG, "deleteFolder = " + pi.getPackageName());
        String folderName = pi.getFolderName();
        String packageName = pi.getPackageName();
        if (folderName == null || packageName == null
                || folderName.length() == 0 || packageName.length() == 0) {
            return false;
        }
        // Returns true once both names are non-empty; the result of the delete itself is not
        // checked.
        DataManager.getInstance().deleteProgramManagerOneItem(pi);
        return true;
    }

    /**
     * 删除文件夹
     */
    public static boolean deleteFolder(String folderName) {
        Log.v(TAG, "deleteFolder = " + folderName);
        if (folderName == null || folderName.length() == 0) {
            return false;
        }
        ProgramItem pi = new ProgramItem();
        pi.setFolderName(folderName);
        // Only the folder name is set on the item handed to DataManager.
        DataManager.getInstance().deteleProgramManagerFoler(pi);
        return true;
    }

    /**
     * Returns the folder's stored rows after pruning uninstalled packages, or null for an empty
     * name or a folder DataManager does not report as existing. The PackageManager is passed in
     * because the method is static.
     */
    public static List<ProgramItem> getItemsOfFolder(String folderName, PackageManager pm) {
        Log.v(TAG, "getItemsOfFolder = " + folderName);
        if (folderName == null || folderName.length() == 0) {
            return null;
        }
        ProgramItem pi = new ProgramItem();
        pi.setFolderName(folderName);
        if (DataManager.getInstance().existedFolder(pi)) {
            List<ProgramItem> items = DataManager.getInstance().getProgramManagerList(pi);

            // 去除已被卸载的应用
            List<String> packageNames = getInstalledPackageNames(pm);
            // Each stored package missing from the installed list is deleted from the database and
            // from the returned list. The placeholder row is kept, as in initData, so the folder
            // stays even when it has no apps.
            for (int i = 0; i < items.size(); i ++) {
                String name = items.get(i).getPackageName();
                // Compares against every installed package, not only launcher ones as initData
                // does, so an app without a launcher activity survives here.
                if (!packageNames.contains(name) && !FLAG_NEW_FOLDER_PACKAGE.equals(name)) {
                    DataManager.getInstance().deleteProgramManagerOneItem(items.get(i));
                    items.remove(i);
                    // Steps back so the element shifted into slot i by the removal is also
                    // checked.
                    i --;
                }
            }
            return items;
        }

        return null;
    }

    /**
     * Builds a plain list of all installed package names, so each contains call made on it scans
     * the whole list.
     */
    private static List<String> getInstalledPackageNames(PackageManager pm) {
        // 获取安装在手机上的应用的包名
        List<String> packageNameList = new ArrayList<String>();
        List<PackageInfo> packageInfos = pm
                .getInstalledPackages(0);

        for (PackageInfo packageInfo : packageInfos) {
            packageNameList.add(packageInfo.packageName);
        }
        return packageNameList;
    }

    public class ComparatorProgramItem implements Comparator<ProgramItem> {
        @Override
        public int compare(ProgramItem lhs, ProgramItem rhs) {
            // Orders rows by folder name with String.compareTo, which is case-sensitive and
            // compares character codes; for example "B" sorts before "a".
            return lhs.getFolderName().compareTo(rhs.getFolderName());

        }

    }

}
