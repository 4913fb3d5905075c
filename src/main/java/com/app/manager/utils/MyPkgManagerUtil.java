/*
 * Static helpers around PackageManager. They list user-installed packages and turn them into
 * ProgramItem objects with icon, label, version and formatted sizes. They scan external storage
 * breadth-first for APK files, and build a ProgramItem from an uninstalled APK by driving the
 * hidden PackageParser, AssetManager and Resources constructors through reflection. They also list
 * launcher packages. Package sizes come from a reflective getPackageSizeInfo call whose observer
 * writes shared static fields.
 */
package com.app.manager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.RemoteException;

import com.app.manager.core.Backup;
import com.app.manager.model.ProgramItem;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPkgManagerUtil {

	private static final String TAG = MyPkgManagerUtil.class.getSimpleName();

	/**
	 * getProgramItemFromPackageInfo returns null for a package without applicationInfo, and such a
	 * null is added to the list as is.
	 */
	public static List<ProgramItem> getIgnoreSystemInstalledProgramItems(PackageManager mPm) {
		List<ProgramItem> ret = new ArrayList<ProgramItem>();

		List<PackageInfo> packageInfos = MyPkgManagerUtil.ignoreSystemInstalledApps(mPm);
		for (PackageInfo packageInfo : packageInfos) {
			ProgramItem pi = MyPkgManagerUtil.getProgramItemFromPackageInfo(packageInfo, mPm);
			ret.add(pi);
		}

		return ret;
	}

	/**
	 * 
	 * ignoreSystemInstalledApps: removes system and updated system
	 * applications, keeping user installed ones.
	 */
	public static List<PackageInfo> ignoreSystemInstalledApps(PackageManager mPm) {
		// The returned list is filtered in place. Packages whose applicationInfo is null are kept.
		List<PackageInfo> packageInfos = mPm.getInstalledPackages(0);
		Log.v(TAG, "ignoreSystemInstalledApps size = " + packageInfos.size());

		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			if (appInfo != null) {
				boolean updatedSystemApp = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
				if (updatedSystemApp) {
					// Updated system application that will be ignored.
					packageInfos.remove(i);
					// Stepping back makes the loop look at index i again, where the next element
					// has shifted after the removal. For example, removing index 2 sets i to 1,
					// and the increment brings it back to 2.
					i--;
					// Without continue, an app carrying both flags would hit the second remove at
					// the already decremented index and delete an unrelated entry.
					continue;
				}

				boolean systemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				if (systemApp) {
					// System installed application that will be ignored.
					packageInfos.remove(i);
					i--;
				}
			}

		}

		Log.v(TAG, "ignoreSystemInstalledApps size = " + packageInfos.size());

		return packageInfos;
	}

	/**
	 * warning: may return null.
	 */
	public static ProgramItem getProgramItemFromPackageInfo(PackageInfo packageInfo, PackageManager mPm) {
		ProgramItem pi = null;
		if (packageInfo != null) {
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			if (applicationInfo != null) {
				pi = new ProgramItem();
				pi.setIcon(applicationInfo.loadIcon(mPm));
				pi.setLabel(applicationInfo.loadLabel(mPm).toString());
				pi.setPackageName(applicationInfo.packageName);
				pi.setVersionName(packageInfo.versionName);

				String sourceDir = applicationInfo.sourceDir;
				pi.setSourceDir(sourceDir);

				// When sourceDir is known, the code size is the APK file's length and no data size
				// is set. Otherwise both sizes come from getPackageSizes, and any null values
				// there format as "0.00B".
				if (sourceDir != null && sourceDir.length() > 0) {
					long codeSize = new File(sourceDir).length();
					pi.setCodeSize(Formater.formatFileSize(codeSize));
				} else {
					Map<String, Long> sizeMap = getPackageSizes(mPm, applicationInfo.packageName);
					Long codeSize = sizeMap.get(CODE_SIZE);
					pi.setCodeSize(Formater.formatFileSize(codeSize));

					Long dataSize = sizeMap.get(DATA_SIZE);
					pi.setDataSize(Formater.formatFileSize(dataSize));
				}
			}
		}
		return pi;
	}

	public static List<String> findAllPackage() {

		String sysPath = getExternalStoragePath();
		// Directories equal to this path are not queued, so APKs inside the backup folder are
		// never reported.
		String forbidScanFolder = sysPath + File.separator + Backup.DEST_FOLDER_APPMANAGER;
		Log.v(TAG, "findAllPackageInPhone path = " + sysPath);
		if (sysPath != null) {
			// 用来存放待扫描的路径
			List<String> pathList = new ArrayList<String>();
			// 用来存放找到的apk文件路径
			List<String> apkPaths = new ArrayList<String>();

			pathList.add(sysPath);
			// pathList works as a FIFO queue, so directories are visited breadth-first. A
			// directory whose listFiles returns null, for example one that cannot be read, is
			// skipped.
			while (pathList.size() > 0) {
				String tempPath = pathList.get(0);
				pathList.remove(0);
				if (!new File(tempPath).isDirectory()) {
					continue;
				}
				File[] files = new File(tempPath).listFiles();

				if (files != null) {
					for (File tempFile : files) {
						if (tempFile != null) {
							String pathString = tempFile.getAbsolutePath();
							if (tempFile.isDirectory()) {
								if (!pathString.equals(forbidScanFolder)) {
									pathList.add(pathString);
								}
							} else if (tempFile.isFile()) {
								String fileName = tempFile.getName();

								if (checkIsApkFile(fileName)) {
									apkPaths.add(pathString);

								}
							}
						}
					}
				}

			}
			Log.v(TAG, "size = " + apkPaths.size());

			return apkPaths;

		} else {
			Log.v(TAG, "path is null, or can not read.");
		}
		return new ArrayList<String>();

	}

	private static boolean checkIsApkFile(String fileName) {
		if (fileName == null) {
			return false;
		}

		// Only the text after the last dot counts, compared case-insensitively. "Game.APK" passes,
		// while a bare "apk" with no dot gives a single part and fails.
		String[] strs = fileName.split("\\.");
		if (strs.length > 1) {
			String endName = strs[strs.length - 1];
			if (endName.toLowerCase().equals("apk")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null unless storage is mounted and its root is readable; findAllPackage turns that
	 * null into an empty list.
	 */
	public static String getExternalStoragePath() {

		// 获取外部存储器的状态
		String sysPath;
		String status = Environment.getExternalStorageState();
		// SD卡已装入并且可以读
		if (Environment.MEDIA_MOUNTED.equals(status) && (Environment.getExternalStorageDirectory().canRead())) {
			sysPath = Environment.getExternalStorageDirectory().getPath();
			return sysPath;
		}
		// SD卡不可用
		else {
			Log.v(TAG, "Sdcard is not avaliable.");
		}

		return null;

	}

	/**
	 * Scans the installed list linearly. It returns true only when the name is absent, and false
	 * for a null name.
	 */
	public static boolean isUnistalled(PackageManager mPm, String pname) {
		if (pname != null) {
			List<PackageInfo> packageInfos = mPm.getInstalledPackages(0);
			for (PackageInfo packageInfo : packageInfos) {
				if (pname.equals(packageInfo.packageName)) {
					return false;
				}
			}

			return true;
		}
		return false;
	}

	/**
	 * Keys of the map from getPackageSizes, which fills only CODE_SIZE and DATA_SIZE.
	 */
	public static final String CACHE_SIZE = "cache_size";
	public static final String CODE_SIZE = "code_size";
	public static final String DATA_SIZE = "data_size";

	/**
	 * Shared by all calls. The observer writes them, and getPackageSizes reads whatever they hold
	 * once invoke returns: null unless this package's callback came by then.
	 */
	private static Long codeSize = null;
	private static Long dataSize = null;

	/**
	 * getPackageSizeInfo is not public API, so it is looked up on the PackageManager's runtime
	 * class. Any reflection failure is printed, and the map still holds both keys, each possibly
	 * null.
	 */
	public static Map<String, Long> getPackageSizes(PackageManager mPm, String packageName) {
		Log.v(TAG, "getPackageSizes=" + packageName);
		Map<String, Long> map = new HashMap<String, Long>();
		// Reset so an earlier package's sizes cannot be returned for this one.
		codeSize = null;
		dataSize = null;
		try {
			Method getPackageSizeInfo = mPm.getClass()
					.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

			getPackageSizeInfo.invoke(mPm, packageName, new IPackageStatsObserver.Stub() {
				@Override
				public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
					final String tag = "getPackageSizeInfo";
					// The long fields of PackageStats are autoboxed into the shared Long fields.
					codeSize = pStats.codeSize;
					dataSize = pStats.dataSize;
					if (pStats.cacheSize > 0) {
						Log.v(tag, "packageName=" + pStats.packageName);
						Log.v(tag, "codeSize=" + pStats.codeSize);
					}

				}
			});
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		map.put(CODE_SIZE, codeSize);
		map.put(DATA_SIZE, dataSize);
		return map;
	}

	/**
	 * Parses an APK file that is not installed. It builds an AssetManager pointed at the file and
	 * a Resources object from it, so the APK's own icon and label resources can be resolved. It
	 * returns null if the file is missing, parsing yields nothing, applicationInfo is null, or any
	 * reflective step throws.
	 */
	public static ProgramItem getProgramItemFromPath(Context ctx, String packageFilePath) {
		System.out.println(packageFilePath);
		final String PATH_PackageParser = "android.content.pm.PackageParser";
		final String PATH_AssetManager = "android.content.res.AssetManager";
		File packageFile = new File(packageFilePath);
		ProgramItem pi = null;
		if (!packageFile.exists()) {
			return pi;
		}
		try {
			// 反射得到pkgParserCls对象并实例化,无参数
			Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
			Class<?>[] typeArgs = new Class<?>[0];
			Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
			Object[] valueArgs = new Object[0];
			Object pkgParser = pkgParserCt.newInstance(valueArgs);
			// 通过parsePackage方法解析apk文件得到pkgParserPkg
			typeArgs = new Class[2];
			typeArgs[0] = File.class;
			typeArgs[1] = Integer.TYPE;
			// getDeclaredMethod finds only methods declared directly on PackageParser, with the
			// signature (File, int). The flags value passed is 0.
			Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);

			valueArgs = new Object[2];
			valueArgs[0] = new File(packageFilePath);
			valueArgs[1] = 0;

			Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
			// 获得pkgParserPkg对象中的appInfo对象
			if (pkgParserPkg == null) {
				return pi;
			}

			// Reads applicationInfo from the parsed package object's runtime class.
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
			if (appInfoFld.get(pkgParserPkg) == null) {
				return pi;
			}
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
			// 实例化AssetManager
			typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Class<?> assetMagCls = Class.forName(PATH_AssetManager);
			Object assetMag = assetMagCls.newInstance();
			// 调用addAssetPath方法
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
			valueArgs = new Object[1];
			valueArgs[0] = packageFilePath;
			// The AssetManager now reads resources out of the APK file itself.
			assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
			// 实例化Resource对象
			Class<Resources> resourcesCls = Resources.class;
			Resources res = ctx.getResources();
			typeArgs = new Class[3];
			// The parameter types are the runtime classes of these objects, and getConstructor has
			// to match them exactly.
			typeArgs[0] = assetMag.getClass();
			typeArgs[1] = res.getDisplayMetrics().getClass();
			typeArgs[2] = res.getConfiguration().getClass();
			Constructor<Resources> resCt = resourcesCls.getConstructor(typeArgs);
			valueArgs = new Object[3];
			valueArgs[0] = assetMag;
			valueArgs[1] = res.getDisplayMetrics();
			valueArgs[2] = res.getConfiguration();
			Resources pkgRes = resCt.newInstance(valueArgs);
			pi = new ProgramItem();
			if (info != null) {
				// 获取icon
				if (info.icon != 0) {
					Drawable icon = pkgRes.getDrawable(info.icon);
					pi.setIcon(icon);
				}
				// 获取Label
				if (info.labelRes != 0) {
					String name = (String) pkgRes.getText(info.labelRes);
					pi.setLabel(name);
				} else {// 在没有设置label的情况下，安装文件名作为APK的名称
					String packageFileName = packageFile.getName();
					// Cuts at the last dot, so "game.v2.apk" gives "game.v2". A name without a dot
					// makes substring throw, and the catch below turns that into a null result.
					pi.setLabel(packageFileName.substring(0, packageFileName.lastIndexOf(".")));
				}
			} else {
				pi = null;
				return pi;
			}

			pi.setPackageName(info.packageName);
			PackageManager pm = ctx.getPackageManager();
			// A separate archive lookup supplies versionName, which the parsed applicationInfo
			// does not hold.
			PackageInfo packageInfo = pm.getPackageArchiveInfo(packageFilePath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {

				pi.setVersionName(packageInfo.versionName);
			}
			// The size is the APK file's length; no data size is set for archives.
			pi.setCodeSize(Formater.formatFileSize(packageFile.length()));
			pi.setSourceDir(packageFilePath);
		} catch (Exception e) {

			e.printStackTrace();
			pi = null;
		}

		return pi;
	}

	/** Whether there is a sdcard. */
	public static boolean isSdPresent() {
		// Checks only the mounted state, without the readability test that getExternalStoragePath
		// adds.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static List<PackageInfo> getMainLaunchers(PackageManager packageManager) {
		// find main Launchers
		Intent mainIntent = new Intent();
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setAction(Intent.ACTION_MAIN);
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
		List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
		List<String> mainLauncherpkgs = new ArrayList<String>();
		// A package with several launcher activities is added once. Packages that getPackageInfo
		// cannot resolve are dropped.
		for (ResolveInfo resolveInfo : resolveInfos) {
			String pkg = resolveInfo.activityInfo.packageName;
			if (!mainLauncherpkgs.contains(pkg)) {
				mainLauncherpkgs.add(pkg);
				PackageInfo packageInfo = null;
				try {
					packageInfo = packageManager.getPackageInfo(pkg, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (packageInfo != null) {
					packageInfos.add(packageInfo);
				}
			}
		}

		return packageInfos;

	}

	public static Map<String, String> getLaunchMap(PackageManager packageManager) {
		// find main Launchers
		Intent mainIntent = new Intent();
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setAction(Intent.ACTION_MAIN);
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
		List<String> mainLauncherpkgs = new ArrayList<String>();
		Map<String, String> launcherMap = new HashMap<String, String>();
		for (ResolveInfo resolveInfo : resolveInfos) {
			String pkg = resolveInfo.activityInfo.packageName;
			if (!mainLauncherpkgs.contains(pkg)) {
				mainLauncherpkgs.add(pkg);
				// Maps each package to the class name of its first launcher activity in query
				// order; later activities of the same package are ignored.
				launcherMap.put(pkg, resolveInfo.activityInfo.name);
			}
		}

		return launcherMap;

	}
}
