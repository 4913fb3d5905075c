/*
 * Holds a Context and starts the settings app-details activity for one package, named through a
 * package-scheme URI.
 */
package com.app.manager.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system's app-details screen, where an app is moved to the SD card or uninstalled.
 */
public class AppToSD {

	private Context mContext;

	public AppToSD(Context context) {
		mContext = context;
	}

	public void installedAppDetails(String packageName) {
		// Uri.fromParts builds package:<name>, the form this settings action is given.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));
		mContext.startActivity(intent);
	}
}
