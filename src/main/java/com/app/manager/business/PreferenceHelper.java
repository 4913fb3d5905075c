/*
 * Stores three boolean flags in the app's default SharedPreferences: first start, whether a
 * password must be confirmed, and first entry to app arrange. Each getter returns true when its
 * key has never been written, so a fresh install reads all three as true until a setter stores
 * false.
 */
package com.app.manager.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

	private static final String KEY_APP_FIRST_START = "appFirstStart";
	private static final boolean DEFAULT_APP_FIRST_START = true;

	private static final String KEY_NEED_COMFIRM_PASSWORD = "needComfirmPassword";
	private static final boolean DEFAULT_NEED_COMFIRM_PASSWORD = true;

	private static final boolean DEFAULT_KEY_FIRST_ENTER_APP_ARRANGE = true;
	private static final String KEY_FIRST_ENTER_APP_ARRANGE = "firstEnterAppArrange";

	/**
	 * Every accessor goes through the default preferences of the given context, so all three keys
	 * live in the same preferences store.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/*************************** first start ******************************/
	public static boolean isAppFirstStart(Context context) {
		return getPreferences(context).getBoolean(KEY_APP_FIRST_START, DEFAULT_APP_FIRST_START);
	}

	public static boolean setAppFirstStart(Context context, boolean firstStart) {
		SharedPreferences preferences = getPreferences(context);
		// commit writes synchronously and returns whether the write succeeded, and each setter
		// returns that result, so a call blocks until the value is stored.
		return preferences.edit().putBoolean(KEY_APP_FIRST_START, firstStart).commit();
	}

	/************************ COMFIRM PASSWORD ***************************/
	public static boolean isNeedComfirmPassword(Context context) {
		return getPreferences(context).getBoolean(KEY_NEED_COMFIRM_PASSWORD, DEFAULT_NEED_COMFIRM_PASSWORD);
	}

	public static boolean setNeedComfirmPassword(Context context, boolean needComfirmPassword) {
		SharedPreferences preferences = getPreferences(context);
		return preferences.edit().putBoolean(KEY_NEED_COMFIRM_PASSWORD, needComfirmPassword).commit();
	}

	/********************* Is First Enter App Arrange ********************/
	public static boolean isFirstEnterAppArrange(Context context) {
		return getPreferences(context).getBoolean(KEY_FIRST_ENTER_APP_ARRANGE, DEFAULT_KEY_FIRST_ENTER_APP_ARRANGE);
	}

	public static boolean setFirstEnterAppArrange(Context context, boolean firstEnterAppArrange) {
		SharedPreferences preferences = getPreferences(context);
		return preferences.edit().putBoolean(KEY_FIRST_ENTER_APP_ARRANGE, firstEnterAppArrange).commit();
	}
}
