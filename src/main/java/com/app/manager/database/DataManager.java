/*
 * Wraps every read and write the app makes to the tables served by DataProvider. Each request
 * becomes a ContentResolver call on one of the static content URIs, and cursor rows come back as
 * strings or ProgramItem objects. The single instance is created by init and handed out by
 * getInstance, and the URIs are set only once DataProvider has initialized, so both must happen
 * before any other method runs. Each add method queries for the row first and inserts only when it
 * is absent, and each query closes its cursor before returning. Empty tables give empty lists, a
 * null password or false.
 */
package com.app.manager.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.app.manager.database.DataProvider.ApkLock.ApkLockPackage;
import com.app.manager.database.DataProvider.ApkLock.ApkLockPassword;
import com.app.manager.database.DataProvider.ProgramManagerItem;
import com.app.manager.database.DataProvider.StartupItem;
import com.app.manager.model.ProgramItem;
import com.app.manager.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    private final String TAG = DataManager.class.getSimpleName();
    private final Context mContext;
    /**
     * Holds the one shared instance; only the first init call sets it, so later calls with another
     * Context keep the first Context.
     */
    private static DataManager sInstance = null;

    public static void init(Context context) {
        if(sInstance == null) {
            sInstance = new DataManager(context);
        }
    }

    /**
     * Throws instead of returning null, so a call made before init fails at that call rather than
     * later with a NullPointerException.
     */
    public static DataManager getInstance() {
        if(sInstance == null) {
            throw new RuntimeException("instance can not be null");
        }

        return sInstance;
    }

    private DataManager(Context context) {
        mContext = context;
    }

    //password
    public String getPassword() {
        // Reads only the first row of the password table and returns null when the table is empty
        // or the query gives no cursor; isExsitedPassword and addOrUpdatePassword both treat null
        // as "no password set".
        Log.v(TAG, "getPassword");

        String password = null;
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(ApkLockPassword.CONTENT_URI_APK_LOCK_PASSWORD, null, null, null, null);
        if(cursor != null && cursor.moveToFirst()) {
            int passwordColumn = cursor.getColumnIndex(ApkLockPassword.COLUMN_PASSWORD);
            password = cursor.getString(passwordColumn);
        }

        // Closed on both paths, including the empty-table case where moveToFirst returned false.
        if(cursor != null ) {
            cursor.close();
        }

        return password;
    }

    public void addOrUpdatePassword(String password) {
        Log.v(TAG, "addOrUpdatePassword");
        ContentResolver resolver = mContext.getContentResolver();

        // The current value is read first because the update is keyed on it: the password column
        // is the table's primary key, so the old value is how this code picks out the row.
        String prePassword = getPassword();
        ContentValues values = new ContentValues();
        values.put(ApkLockPassword.COLUMN_PASSWORD, password);

        if(prePassword != null) {  //有旧的password，更新旧的
            // Example: with "a" stored and "b" passed in, this runs SET password='b' WHERE
            // password='a', so the table keeps a single row.
            resolver.update(ApkLockPassword.CONTENT_URI_APK_LOCK_PASSWORD, values, ApkLockPassword.COLUMN_PASSWORD + "=?", new String[] {prePassword});
        }
        else {  //没有password，添加到数据库
            // Reached only when getPassword found no row, so this insert creates the first and
            // only row.
            resolver.insert(ApkLockPassword.CONTENT_URI_APK_LOCK_PASSWORD, values);
        }
    }

    public boolean isExsitedPassword() {
        // Runs a full query on every call; nothing is cached here.
        return getPassword() != null;
    }

    //app锁 列表
    public List<String> getApkLockPackageList() {
        List<String> packageNames = new ArrayList<String>();
        ContentResolver resolver = mContext.getContentResolver();

        Cursor cursor = resolver.query(ApkLockPackage.CONTENT_URI_APK_LOCK_PACKAGE, null, null, null, null);
        if(cursor != null) {
            // The column index is looked up once, outside the loop, and reused for every row.
            int packageNameColumn = cursor.getColumnIndex(ApkLockPackage.COLUMN_PACKAGE_NAME);

            // The cursor starts before the first row, so moveToNext visits every row in order; an
            // empty table leaves the list empty.
            while(cursor.moveToNext()) {
                String packageName = cursor.getString(packageNameColumn);
                packageNames.add(packageName);
            }
            cursor.close();
        }
        return packageNames;
    }

    public void addApkLockPackage(String packageName) {
        Log.v(TAG, "[addApkLockPackage] = " + packageName);

        // Checking first keeps duplicates from reaching the table's UNIQUE constraint on the
        // package name; a duplicate insert would store no row and get a null URI back from the
        // provider.
        boolean existed = isExistedInApkLockPackage(packageName);
        if(!existed) {  //如果不存在，添加
            ContentValues values = new ContentValues();
            values.put(ApkLockPackage.COLUMN_PACKAGE_NAME, packageName);
            ContentResolver resolver = mContext.getContentResolver();
            resolver.insert(ApkLockPackage.CONTENT_URI_APK_LOCK_PACKAGE, values);
        }
    }

    public boolean isExistedInApkLockPackage(String packageName) {
        boolean existed = false;

        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(ApkLockPackage.CONTENT_URI_APK_LOCK_PACKAGE,
                                            null,
                                            ApkLockPackage.COLUMN_PACKAGE_NAME + "=?",
                                            new String[] {packageName},
                                            null);
        if(cursor != null) {
            // moveToFirst is true exactly when at least one row matches, so the row count never
            // has to be read.
            existed = cursor.moveToFirst();
            cursor.close();
        }

        return existed;
    }

    public void deleteApkLockPackage(String packageNmae) {
        ContentResolver resolver = mContext.getContentResolver();
        // Matches the package name exactly; a name that is not in the table deletes nothing and
        // raises no error.
        resolver.delete(ApkLockPackage.CONTENT_URI_APK_LOCK_PACKAGE, ApkLockPackage.COLUMN_PACKAGE_NAME + "=?", new String[] {packageNmae});
    }

    public void clearApkLockPackage() {
        ContentResolver resolver = mContext.getContentResolver();
        // A null selection deletes every row of the table.
        resolver.delete(ApkLockPackage.CONTENT_URI_APK_LOCK_PACKAGE, null, null);
    }

    //program manager
    public List<ProgramItem> getProgramManagerList() {
        Log.v(TAG, "getProgramManagerList");

        List<ProgramItem> programItems = new ArrayList<ProgramItem>();
        ContentResolver resolver = mContext.getContentResolver();

        // Reads every row regardless of folder, and each row becomes one ProgramItem with its id,
        // folder, package and label.
        Cursor cursor = resolver.query(ProgramManagerItem.CONTENT_URI_PROGRAM_MANAGER, null, null, null, null);
        if(cursor != null) {
            int idColumn = cursor.getColumnIndex(ProgramManagerItem.COLUMN_ID);
            int folderNameColumn = cursor.getColumnIndex(ProgramManagerItem.COLUMN_FOLDER_NAME);
            int packageNameColumn = cursor.getColumnIndex(ProgramManagerItem.COLUMN_PACKAGE_NAME);
            int labelColumn = cursor.getColumnIndex(ProgramManagerItem.COLUMN_LABEL);

            // A package that sits in several folders produces one ProgramItem per folder.
            while(cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String folderName = cursor.getString(folderNameColumn);
                String packageName = cursor.getString(packageNameColumn);
                String label = cursor.getString(labelColumn);

                ProgramItem pi = new ProgramItem();
                pi.setFolderName(folderName);
                pi.setLabel(label);
                pi.setPackageName(packageName);
                pi.setId(id);

                programItems.add(pi);
            }

            cursor.close();
        }

        return programItems;
    }

    public List<ProgramItem> getProgramManagerList(ProgramItem pi) {
        Log.v(TAG, "getProgramManagerList(String folderName)");

        List<ProgramItem> programItems = new ArrayList<ProgramItem>();
        ContentResolver resolver = mContext.getContentResolver();

        // Only the folder name of the argument is used as the filter; its package name, label and
        // id are ignored. For folder "Games" this returns every row whose folder_name is "Games".
        Cursor cursor = resolver.query(ProgramManagerItem.CONTENT_URI_PROGRAM_MANAGER, null, ProgramManagerItem.COLUMN_FOLDER_NAME + "=?", new String[]{pi.getFolderName()}, null);
        if(cursor != null) {
            int idColumn = cursor.getColumnIndex(ProgramManagerItem.COLUMN_ID);
            int folderNameColumn = cursor.getColumnIndex(ProgramManagerItem.COLUMN_FOLDER_NAME);
            int packageNameColumn = cursor.getColumnIndex(ProgramManagerItem.COLUMN_PACKAGE_NAME);
            int labelColumn = cursor.getColumnIndex(ProgramManagerItem.COLUMN_LABEL);

            while(cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String folderName = cursor.getString(folderNameColumn);
                String packageName = cursor.getString(packageNameColumn);
                String label = cursor.getString(labelColumn);

                // A new object is built for each row, and the argument pi is never modified.
                ProgramItem piReturn = new ProgramItem();
                piReturn.setFolderName(folderName);
                piReturn.setLabel(label);
                piReturn.setPackageName(packageName);
                piReturn.setId(id);

                programItems.add(piReturn);
            }

            cursor.close();
        }

        return programItems;
    }

    public void deleteProgramManagerOneItem(ProgramItem pi) {
        Log.v(TAG, "deleteProgramManagerOneItem");

        ContentResolver resolver = mContext.getContentResolver();

        String packageName = pi.getPackageName();
        String folderName = pi.getFolderName();
        // Both columns must match, so this removes the package from this one folder and keeps its
        // rows in other folders.
        resolver.delete(ProgramManagerItem.CONTENT_URI_PROGRAM_MANAGER,
                ProgramManagerItem.COLUMN_PACKAGE_NAME + "=? and "
                        + ProgramManagerItem.COLUMN_FOLDER_NAME
                        + "=?", new String[]{packageName, folderName});
    }

    public void deleteProgramManagerAllItems(ProgramItem pi) {
        Log.v(TAG, "deleteProgramManagerAllItems");

        ContentResolver resolver = mContext.getContentResolver();

        String packageName = pi.getPackageName();
        // Filters on the package name only, so the package is removed from every folder at once.
        resolver.delete(ProgramManagerItem.CONTENT_URI_PROGRAM_MANAGER,
                ProgramManagerItem.COLUMN_PACKAGE_NAME + "=?",
                new String[]{packageName});
    }

    public void deteleProgramManagerFoler(ProgramItem pi) {
        Log.v(TAG, "deteleProgramManagerFoler");

        ContentResolver resolver = mContext.getContentResolver();

        String folderName = pi.getFolderName();
        // Removes every row of the folder. Folders exist only as values in rows, so existedFolder
        // reports false afterwards.
        resolver.delete(ProgramManagerItem.CONTENT_URI_PROGRAM_MANAGER,
                ProgramManagerItem.COLUMN_FOLDER_NAME + "=?",
                new String[]{folderName});
    }

    public void addProgramManagerItem(ProgramItem pi) {
        Log.v(TAG, "addProgramManagerItem packageName=" + pi.getPackageName());

        // The program manager table has no unique constraint, so this (package, folder) check
        // alone keeps a package from being listed twice in one folder. The same package can still
        // be added to other folders.
        boolean existed = isPackageProgramManager(pi);
        if(!existed) {
            ContentResolver resolver = mContext.getContentResolver();
            ContentValues values = new ContentValues();

            values.put(ProgramManagerItem.COLUMN_FOLDER_NAME, pi.getFolderName());
            values.put(ProgramManagerItem.COLUMN_LABEL, pi.getLabel());
            values.put(ProgramManagerItem.COLUMN_PACKAGE_NAME, pi.getPackageName());
            // The provider's insert throws IllegalArgumentException when the URI matches no table;
            // the exception is logged here and the item is not added.
            try {
                resolver.insert(ProgramManagerItem.CONTENT_URI_PROGRAM_MANAGER, values);
            } catch (IllegalArgumentException e) {
                Log.v(TAG, "IllegalArgumentException for Unknown URL...ERROR");
            }
        }
    }

    public void updateProgramManagerList(ProgramItem prePI, ProgramItem newPI) {
        Log.v(TAG, "updateProgramManagerList packageName=" + newPI.getFolderName());

        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();

        // Only the folder name is written, so this renames a folder: every row whose folder equals
        // prePI's gets newPI's folder. For example, all "Work" rows become "Office", and packages
        // and labels stay as they are.
        values.put(ProgramManagerItem.COLUMN_FOLDER_NAME, newPI.getFolderName());
        try {
            resolver.update(ProgramManagerItem.CONTENT_URI_PROGRAM_MANAGER, values, ProgramManagerItem.COLUMN_FOLDER_NAME + "=?", new String[] {prePI.getFolderName()});
        }
        catch (IllegalArgumentException e) {
            Log.v(TAG, "IllegalArgumentException for Unknown URL...ERROR");
        }
    }

    public boolean isPackageProgramManager(ProgramItem pi) {
        boolean existed = false;

        String packageName = pi.getPackageName();
        ContentResolver resolver = mContext.getContentResolver();

        // Uses the same column pair as deleteProgramManagerOneItem, so "exists" means this package
        // in this folder, not in any folder.
        Cursor cursor = resolver.query(ProgramManagerItem.CONTENT_URI_PROGRAM_MANAGER,
                null,
                ProgramManagerItem.COLUMN_PACKAGE_NAME + "=?" + " and "
                        + ProgramManagerItem.COLUMN_FOLDER_NAME
                        + "=?",
                new String[]{packageName, pi.getFolderName()},
                null);

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                existed = true;
            }

            cursor.close();
        }

        return existed;
    }

    public boolean existedFolder(ProgramItem pi) {
        boolean existed = false;

        ContentResolver resolver = mContext.getContentResolver();
        // A folder counts as existing only while at least one row carries its name.
        Cursor cursor = resolver.query(ProgramManagerItem.CONTENT_URI_PROGRAM_MANAGER,
                null,
                ProgramManagerItem.COLUMN_FOLDER_NAME
                        + "=?",
                new String[]{pi.getFolderName()},
                null);

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                existed = true;
            }

            cursor.close();
        }

        return existed;
    }

    public void clearProgramManagerData() {
        ContentResolver resolver = mContext.getContentResolver();
        // A null selection removes every program manager row, and with them every folder.
        resolver.delete(ProgramManagerItem.CONTENT_URI_PROGRAM_MANAGER, null, null);
    }

    //startup
    public List<String> getStartupList() {
        Log.v(TAG, "getStartupList");

        List<String> packageNames = new ArrayList<String>();

        ContentResolver resolver = mContext.getContentResolver();
        // The startup table's UNIQUE constraint means each package name appears at most once in
        // the result.
        Cursor cursor = resolver.query(StartupItem.CONTENT_URI_STARTUP, null, null, null, null);
        if(cursor != null) {
            int packageNameColumn = cursor.getColumnIndex(StartupItem.COLUMN_PACKAGE_NAME);
            while(cursor.moveToNext()) {
                String packageName = cursor.getString(packageNameColumn);
                packageNames.add(packageName);
            }

            cursor.close();
        }

        return packageNames;
    }

    public void deleteStartupList(String packageName) {
        Log.v(TAG, "deleteStartupList package = " + packageName);

        ContentResolver resolver = mContext.getContentResolver();
        // Deleting a name that is not present changes nothing and raises no error.
        resolver.delete(StartupItem.CONTENT_URI_STARTUP, StartupItem.COLUMN_PACKAGE_NAME + "=?", new String[]{packageName});
    }

    public void addStartupList(String packageName) {
        Log.v(TAG, "addStartupList packageName=" + packageName);

        // Checking first keeps the insert from hitting the table's UNIQUE constraint on the
        // package name.
        boolean existed = isExistedInStartupList(packageName);
        if(!existed) {
            ContentResolver resolver = mContext.getContentResolver();
            ContentValues values = new ContentValues();

            values.put(StartupItem.COLUMN_PACKAGE_NAME, packageName);
            resolver.insert(StartupItem.CONTENT_URI_STARTUP, values);
        }
    }

    public boolean isExistedInStartupList(String packageName) {
        boolean existed = false;

        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(StartupItem.CONTENT_URI_STARTUP,
                null,
                StartupItem.COLUMN_PACKAGE_NAME
                        + "=?",
                new String[] {packageName},
                null);

        if(cursor != null) {
            // True as soon as one row matches the package name.
            existed = cursor.moveToFirst();
            cursor.close();
        }

        return existed;
    }

    public void clearStartupData() {
        ContentResolver resolver = mContext.getContentResolver();
        // A null selection empties the startup table.
        resolver.delete(StartupItem.CONTENT_URI_STARTUP, null, null);
    }
}
