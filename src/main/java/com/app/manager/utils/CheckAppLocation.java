/*
 * Decides whether an installed app can be moved between internal storage and the SD card, and
 * answers with one of the MOVE_* codes. The static initializer reads the platform's flag and
 * install-location constants once, by reflection through InvokeUtils. getAppMovealbeInfo then
 * looks the package up again and checks four things in order: the external-storage flag, the
 * forward-lock and system flags, the package's declared installLocation, and, when that location
 * is unspecified, the system-wide default. It gets that default from the package service binder
 * that getService fetches.
 */
package com.app.manager.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CheckAppLocation {
	private static String TAG = CheckAppLocation.class.getSimpleName();
	/**
	 * Return codes of getAppMovealbeInfo; callers compare against these values, so their numbers
	 * must stay distinct.
	 */
	public final static int MOVE_DISABLE = 0;
	public final static int MOVE_TO_INTERNAL = 1;
	public final static int MOVE_TO_SDCARD = 2;
	public final static int MOVE_ERROR = -1;

	/**
	 * Filled only by initFlags, and each stays 0 when its reflective lookup fails.
	 */
	private static int APPINFO_FLAG_FORWARD_LOCK;
	private static int APPINFO_FLAG_EXTERNAL_STORAGE;
	private static int PKGINFO_INSTALL_LOCATION_PREFER_EXTERNAL;
	private static int PKGINFO_INSTALL_LOCATION_UNSPECIFIED;
	private static int PKGINFO_INSTALL_LOCATION_AUTO;
	private static int PKGHELPER_APP_INSTALL_EXTERNAL;

	static {
		// Runs once when the class loads, so the flags are set before any call to
		// getAppMovealbeInfo.
		initFlags();
	}

	/**
	 * The lookups that a platform may lack (the forward-lock flag, PackageHelper) are made on their
	 * own, so a failed one leaves only its own field at 0. A bit test against a 0 flag never
	 * matches.
	 */
	private static void initFlags() {
		try {
			APPINFO_FLAG_FORWARD_LOCK = ((Integer) InvokeUtils.getStaticProperty(ApplicationInfo.class.getName(),
					"FLAG_FORWARD_LOCK")).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These four lookups share one try, so if FLAG_EXTERNAL_STORAGE cannot be read, the three
		// install-location fields after it also stay 0.
		try {
			APPINFO_FLAG_EXTERNAL_STORAGE = ((Integer) InvokeUtils.getStaticProperty(ApplicationInfo.class.getName(),
					"FLAG_EXTERNAL_STORAGE")).intValue();

			PKGINFO_INSTALL_LOCATION_PREFER_EXTERNAL = ((Integer) InvokeUtils.getStaticProperty(PackageInfo.class
					.getName(), "INSTALL_LOCATION_PREFER_EXTERNAL")).intValue();

			PKGINFO_INSTALL_LOCATION_UNSPECIFIED = ((Integer) InvokeUtils.getStaticProperty(PackageInfo.class.getName(),
					"INSTALL_LOCATION_UNSPECIFIED")).intValue();

			PKGINFO_INSTALL_LOCATION_AUTO = ((Integer) InvokeUtils.getStaticProperty(PackageInfo.class.getName(),
					"INSTALL_LOCATION_AUTO")).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// PackageHelper is an internal platform class, so it is reached by its fully qualified
			// name string instead of a class literal.
			PKGHELPER_APP_INSTALL_EXTERNAL = ((Integer) InvokeUtils.getStaticProperty(
					"com.android.internal.content.PackageHelper", "APP_INSTALL_EXTERNAL")).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns MOVE_ERROR for a null input or an unreachable package service, and MOVE_TO_INTERNAL
	 * when the app sits on external storage. It returns MOVE_TO_SDCARD when the app is neither
	 * forward-locked nor a system app and its location is prefer-external or auto, or is
	 * unspecified while the system default equals PackageHelper's external value. Every other
	 * path, including an app that can no longer be resolved, ends in MOVE_DISABLE.
	 */
	public static int getAppMovealbeInfo(PackageManager mPm, ApplicationInfo mAppInfo) {
		Log.i(TAG, "Start start start ------------------------------------------");
		// System application must be disable move
		int moveStatus = MOVE_DISABLE;
		if (mAppInfo == null) {
			Log.v(TAG, "initMoveButton appInfo is null");
			moveStatus = MOVE_ERROR;
			return moveStatus;
		}

		String pName = mAppInfo.packageName;
		Log.v(TAG, "packagename = " + pName);
		Log.v(TAG, "label = " + mAppInfo.loadLabel(mPm));

		ApplicationInfo appInfo = null;
		PackageInfo pkgInfo = null;
		try {
			// If getApplicationInfo throws NameNotFoundException, pkgInfo is never fetched, so
			// both stay null.
			appInfo = mPm.getApplicationInfo(pName, 0);
			pkgInfo = mPm.getPackageInfo(mAppInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException ex) {
			// package can no longer be resolved
		}

		// mAppInfo is known to be non-null here, so this is true exactly when the lookup above
		// failed.
		boolean dataOnly = appInfo == null && mAppInfo != null;

		boolean moveDisable = true;

		Log.v(TAG, "mAppInfo.flags = " + mAppInfo.flags);

		if (dataOnly) {
			Log.v(TAG, "R.string.move_app");
			moveStatus = MOVE_DISABLE;
			return moveStatus;
		}

		// The test reads the caller's mAppInfo.flags, not the freshly fetched appInfo.
		if ((mAppInfo.flags & APPINFO_FLAG_EXTERNAL_STORAGE) != 0) {
			Log.v(TAG, "R.string.move_app_to_internal");
			moveStatus = MOVE_TO_INTERNAL;
			return moveStatus;
		} else {
			Log.v(TAG, "R.string.move_app_to_sdcard");
			// System apps are handled like forward-locked ones: both skip the location checks and
			// fall through to MOVE_DISABLE.
			boolean forwardLocked = false;
			if ((mAppInfo.flags & APPINFO_FLAG_FORWARD_LOCK) != 0) {
				forwardLocked = true;
			} else if ((mAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				forwardLocked = true;
			}
			if (!forwardLocked && pkgInfo != null) {
				// A failed reflective read leaves -1111. Unless a location constant happens to
				// equal it, that value matches no branch below and ends in MOVE_DISABLE.
				int loc = -1111;
				try {
					// The cast unboxes inside the try, so a null property also lands in the catch.
					loc = (Integer) InvokeUtils.getProperty(pkgInfo, "installLocation");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.v(TAG, "installLocation = " + loc);
				if (loc == PKGINFO_INSTALL_LOCATION_PREFER_EXTERNAL || loc == PKGINFO_INSTALL_LOCATION_AUTO) {
					moveStatus = MOVE_TO_SDCARD;
					return moveStatus;
				} else if (loc == PKGINFO_INSTALL_LOCATION_UNSPECIFIED) {
					// Retrieve the overall install location
					IPackageManager ipm = IPackageManager.Stub.asInterface((IBinder) getService());
					if (ipm == null) {
						// the package service could not be fetched
						moveStatus = MOVE_ERROR;
						return moveStatus;
					}

					int defInstall;
					try {
						// Asks for the system-wide default install location, which applies because
						// the package itself left the location unspecified.
						defInstall = ipm.getInstallLocation();
					} catch (RemoteException e) {
						Log.v(TAG, "Is Pakage Manager running?");
						moveStatus = MOVE_ERROR;
						return moveStatus;
					}

					if (defInstall == PKGHELPER_APP_INSTALL_EXTERNAL) {
						moveStatus = MOVE_TO_SDCARD;
						return moveStatus;
					}
				}
			}

			if (moveDisable) {
				Log.v(TAG, "disable");
				moveStatus = MOVE_DISABLE;
			} else {
				Log.v(TAG, "enable");
				moveStatus = MOVE_DISABLE;
			}
		}

		return moveStatus;
	}

	/**
	 * Calls the hidden ServiceManager.getService("package") by reflection and returns its binder.
	 * Any reflection failure is printed and yields null. Method.invoke ignores the receiver for a
	 * static method, but the newInstance call still has to succeed.
	 */
	private static Object getService() {
		try {
			Class<?> clazz = Class.forName("android.os.ServiceManager");
			Method method_getService = clazz.getMethod("getService", new Class[] { String.class });
			Object objProxy;
			try {
				objProxy = method_getService.invoke(clazz.newInstance(), new Object[] { "package" });
				return objProxy;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
