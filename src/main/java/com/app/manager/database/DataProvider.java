/*
 * Serves four SQLite tables in appmanager.db through a content provider. Query, insert, update and
 * delete each turn the request URI into a table name with a UriMatcher and run the same operation
 * on a writable database. init runs from onCreate: it sets the authority, registers one match code
 * per table and builds the public CONTENT_URI fields that DataManager uses, so those fields stay
 * null until the provider has been created. Every change is broadcast with notifyChange, and query
 * cursors watch their URI so observers see those changes.
 */
package com.app.manager.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.app.manager.database.DataProvider.ApkLock.ApkLockPackage;
import com.app.manager.database.DataProvider.ApkLock.ApkLockPassword;

public class DataProvider extends AbstractProvider {

    private static final String TAG = DataProvider.class.getSimpleName();

    /**
     * Set by init from getAuthority. Every match rule and content URI is built from it, so it must
     * be set before initConfigureMatch and initURI run.
     */
    public static String AUTHORITIES;

    //URI_MATCHER
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes; getTableByMatch turns each one back into its table name, while
     * UriMatcher.NO_MATCH (-1) maps to no table.
     */
    private static final int CODE_APK_LOCK_PACKAGE = 0;
    private static final int CODE_APK_LOCK_PASSWORD = 1;
    private static final int CODE_PROGRAM_MANAGER = 2;
    private static final int CODE_STARTUP = 3;

    //database
    public static final String DB_NAME = "appmanager.db";
    public static final int DB_VERSION = 1;

    /**
     * Created in onCreate; the database file is opened only when getWritableDatabase first runs.
     */
    private MySQLiteOpenHelper mySQLiteOpenHelper;

    public static void init(Context context) {
        // Order matters, because both of the following steps read AUTHORITIES.
        AUTHORITIES = getAuthority(context, DataProvider.class);
        initConfigureMatch();
        initURI();
    }

    //init method
    private static void initConfigureMatch() {
        URI_MATCHER.addURI(AUTHORITIES, ApkLockPackage.TABLE_APK_LOCK_PACKAGE, CODE_APK_LOCK_PACKAGE);
        URI_MATCHER.addURI(AUTHORITIES, ApkLockPassword.TABLE_APK_LOCK_PASSWORD, CODE_APK_LOCK_PASSWORD);
        URI_MATCHER.addURI(AUTHORITIES, ProgramManagerItem.TABLE_PROGRAM_MANAGER, CODE_PROGRAM_MANAGER);
        URI_MATCHER.addURI(AUTHORITIES, StartupItem.TABLE_STARTUP, CODE_STARTUP);
    }

    private static void initURI() {
        ApkLockPassword.CONTENT_URI_APK_LOCK_PASSWORD = Uri.parse("content://" + AUTHORITIES + "/" + ApkLockPassword.TABLE_APK_LOCK_PASSWORD);
        ApkLockPackage.CONTENT_URI_APK_LOCK_PACKAGE = Uri.parse("content://" + AUTHORITIES + "/" + ApkLockPackage.TABLE_APK_LOCK_PACKAGE);
        ProgramManagerItem.CONTENT_URI_PROGRAM_MANAGER = Uri.parse("content://" + AUTHORITIES + "/" + ProgramManagerItem.TABLE_PROGRAM_MANAGER);
        StartupItem.CONTENT_URI_STARTUP = Uri.parse("content://" + AUTHORITIES + "/" + StartupItem.TABLE_STARTUP);
    }

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open or create the file; MySQLiteOpenHelper.onCreate
        // runs on the first getWritableDatabase call.
        mySQLiteOpenHelper = new MySQLiteOpenHelper(getContext(), DB_NAME, null, DB_VERSION);
        init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = URI_MATCHER.match(uri);

        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        if(database != null) {
            String table = getTableByMatch(match);
            // selection and selectionArgs pass through unchanged, so SQLite binds the ?
            // placeholders DataManager uses; no grouping is applied.
            cursor = database.query(table, projection, selection, selectionArgs, null, null, sortOrder);

            // Tying the cursor to the request URI lets notifyChange from insert, update or delete
            // mark it as changed.
            if(cursor != null) {
                //设置CURSOR的属性
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }

        // Null when the database could not be opened.
        return cursor;
    }

    private SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database = null;
        try {
            // If opening fails, the helper is closed and opening is tried once more. If that also
            // fails, null is returned and each caller skips its work and returns null or 0.
            database = mySQLiteOpenHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            mySQLiteOpenHelper.close();
            try {
                database = mySQLiteOpenHelper.getWritableDatabase();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return database;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        String table = getTableByMatch(match);

        // Unknown URIs are rejected here, before the database is opened; DataManager catches this
        // exception for the program manager table.
        if(table == null) {
            throw new IllegalArgumentException("Unknown URL" + ":" + uri.toString());
        }

        Uri retUri = null;
        SQLiteDatabase database = getWritableDatabase();
        if(database != null) {
            long rowID = database.insert(table, null, values);
            if(rowID > 0) {
                retUri = ContentUris.withAppendedId(uri, rowID);
            }

            //通知
            if(retUri != null) {
                getContext().getContentResolver().notifyChange(retUri, null);
            }
        }

        return retUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        String table = getTableByMatch(match);

        int count = 0;

        SQLiteDatabase database = getWritableDatabase();
        if(database != null) {
            count = database.delete(table, selection, selectionArgs);
            // The change is broadcast even when no row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        String table = getTableByMatch(match);

        int updateCount = 0;
        SQLiteDatabase database = getWritableDatabase();
        if(database != null) {
            // Returns the number of rows changed; as with delete, observers are notified even when
            // that number is 0.
            updateCount = database.update(table, values, selection, selectionArgs);

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updateCount;
    }

    private String getTableByMatch(int match) {
        String table = null;
        switch (match) {
            case CODE_APK_LOCK_PACKAGE:
                table = ApkLockPackage.TABLE_APK_LOCK_PACKAGE;
                break;

            case CODE_APK_LOCK_PASSWORD:
                table = ApkLockPassword.TABLE_APK_LOCK_PASSWORD;
                break;

            case CODE_PROGRAM_MANAGER:
                table = ProgramManagerItem.TABLE_PROGRAM_MANAGER;
                break;

            case CODE_STARTUP:
                table = StartupItem.TABLE_STARTUP;
                break;
        }

        // Stays null for any code not listed above, including NO_MATCH.
        return table;
    }

    /**
     * Creates all tables the first time the database file is made. With DB_VERSION at 1 the empty
     * onUpgrade never runs, and raising the version would run it without changing any existing
     * table.
     */
    public class MySQLiteOpenHelper extends SQLiteOpenHelper {

        public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //创建数据库表
            //app锁表
            ApkLock.createTable(db);

            //程序管理表
            ProgramManagerItem.createTable(db);

            //启动项开关
            StartupItem.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    //app锁表
    public static class ApkLock {
        /**
         * Creates both app lock tables; IF NOT EXISTS makes a repeat call leave existing tables
         * untouched.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL(ApkLockPackage.STATEMENT_CREATE_TABLE);
            db.execSQL(ApkLockPassword.STATEMENT_CREATE_TABLE);
        }

        /**
         * The password itself is the primary key and is stored as TEXT; DataManager keeps a single
         * row and reads only the first one.
         */
        public static class ApkLockPassword {
            public static Uri CONTENT_URI_APK_LOCK_PASSWORD = null;

            public static final String TABLE_APK_LOCK_PASSWORD = "apk_lock_password";
            public static final String COLUMN_PASSWORD = "password";

            private static final String STATEMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_APK_LOCK_PASSWORD
                    + "("
                    + COLUMN_PASSWORD + " TEXT PRIMARY KEY NOT NULL"
                    + ")";
        }

        public static class ApkLockPackage {
            /**
             * Null until initURI runs.
             */
            public static Uri CONTENT_URI_APK_LOCK_PACKAGE = null;

            public static final String TABLE_APK_LOCK_PACKAGE = "apk_lock_package";
            public static final String COLUMN_ID = "id";
            public static final String COLUMN_PACKAGE_NAME = "packageName";

            /**
             * The UNIQUE constraint on packageName refuses a second row for the same package.
             */
            private static final String STATEMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_APK_LOCK_PACKAGE
                    + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT,"
                    + COLUMN_PACKAGE_NAME + " TEXT NOT NULL"
                    + ", UNIQUE (" + COLUMN_PACKAGE_NAME + ")" + " )";
        }
    }

    //程序管理表
    public static class ProgramManagerItem {
        public static Uri CONTENT_URI_PROGRAM_MANAGER = null;

        private static final String TABLE_PROGRAM_MANAGER = "program_manager";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_FOLDER_NAME = "folder_name";
        public static final String COLUMN_LABEL = "label";
        public static final String COLUMN_PACKAGE_NAME = "package_name";

        /**
         * There is no unique constraint, so the same package may appear in several folders. Every
         * column is NOT NULL, so a ProgramItem with a null folder, package or label cannot be
         * inserted.
         */
        private static final String STATEMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_PROGRAM_MANAGER + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + COLUMN_FOLDER_NAME + " TEXT NOT NULL, "
                + COLUMN_PACKAGE_NAME + " TEXT NOT NULL, "
                + COLUMN_LABEL + " TEXT NOT NULL"
                + " )";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL(STATEMENT_CREATE_TABLE);
        }
    }

    //启动项开关表
    public static class StartupItem {
        public static Uri CONTENT_URI_STARTUP = null;

        private static final String TABLE_STARTUP = "startup";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_PACKAGE_NAME = "package_name";

        /**
         * id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a deleted
         * row; package_name is UNIQUE.
         */
        private static final String STATEMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_STARTUP
                + " ( "
                + COLUMN_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_PACKAGE_NAME + " TEXT NOT NULL, UNIQUE (" + COLUMN_PACKAGE_NAME + "))";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL(STATEMENT_CREATE_TABLE);
        }
    }
}
