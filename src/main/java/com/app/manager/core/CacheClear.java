/*
 * cleanCache removes one package's cache, and cleanAllCache asks the system to free storage. Both
 * find a hidden PackageManager method by name on the manager's runtime class and invoke it with
 * the shared observer. The caller gets no result back and is never told when a call throws.
 */
package com.app.manager.core;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.app.manager.utils.Log;

import java.lang.reflect.Method;

/**
 * Clears app caches through PackageManager calls that are not in the SDK, reached by reflection
 * like getPackageSizeInfo; failures are only logged.
 */
public class CacheClear {

	private static final String TAG = CacheClear.class.getSimpleName();

	private PackageManager mPm;

	public CacheClear(PackageManager pm, Context context) {
		mPm = pm;
	}

	public void cleanCache(String packageName) {
		try {
			Method deleteCache = mPm.getClass().getMethod("deleteApplicationCacheFiles",
					String.class, IPackageDataObserver.class);
			deleteCache.invoke(mPm, packageName, sObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for more free storage than any device has, so every app's cache is removed.
	 */
	public static void cleanAllCache(PackageManager pm) {
		try {
			Method freeStorage = pm.getClass().getMethod("freeStorageAndNotify",
					long.class, IPackageDataObserver.class);
			freeStorage.invoke(pm, Long.MAX_VALUE, sObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by every instance and by both methods. Its callback only logs the package and the
	 * success flag.
	 */
	private static final IPackageDataObserver.Stub sObserver = new IPackageDataObserver.Stub() {
		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
			Log.v(TAG, "cache cleaned: " + packageName + ", succeeded = " + succeeded);
		}
	};
}
