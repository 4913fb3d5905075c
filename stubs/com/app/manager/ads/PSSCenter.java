package com.app.manager.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the promotion service center, which is not rebuilt here: it starts no service and
 * shows no ads. The quit dialog is replaced by quitting at once.
 */
public class PSSCenter {

	public static void onAppCreate(Context context) {
	}

	public static void startPSService(Context context) {
	}

	/**
	 * Stands in for the quit dialog: the user quits, so the activity is finished.
	 */
	public static void showPSQuitDialog(Activity activity) {
		activity.finish();
	}
}
