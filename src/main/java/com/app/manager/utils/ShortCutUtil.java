/*
 * Builds launcher broadcasts that add or remove home-screen shortcuts. Each method wraps a target
 * Intent inside an install or uninstall broadcast and sends it with context.sendBroadcast. The
 * folder variants pass the folder name both as the shortcut label and as an extra on the target
 * intent, so create and delete must receive the same name and class to match. Two other create
 * overloads use the app launcher icon resource instead of a bitmap.
 */
package com.app.manager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

import com.easy.app.manager.R;

public class ShortCutUtil
{
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	public static final String EXTRA_FOLDER_NAME = "FOLDER_NAME";
	/**
	 * This extra is set to false on every install broadcast here, asking the launcher not to add a
	 * second shortcut with the same name.
	 */
	static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	public static final String FILE_PATH = "file_path";

	/**
	 * Computed once at class load by converting 48 dp to pixels; every bitmap icon is normalised
	 * to this square size.
	 */
	private static final int ICON_SIZE = DisplayManager.dipToPixel(48);

	public static void createShortCut(Context context, String folderName, Bitmap icon, Class<? extends Context> cls)
	{
		// Scales only when a side differs; for example, if ICON_SIZE is 144, a 96x96 bitmap is
		// scaled up to 144x144. A null icon skips scaling and is put into the broadcast as null.
		if (icon != null && (icon.getWidth() != ICON_SIZE || icon.getHeight() != ICON_SIZE))
		{
			icon = BitmapUtil.zoomBitmap(icon, ICON_SIZE, ICON_SIZE);
		}

		// 创建快捷方式Intent
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		// 不允许重复创建
		shortcut.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
		// 执行Intent对象
		Intent shortcutIntent = new Intent(context, cls);
		shortcutIntent.putExtra(EXTRA_FOLDER_NAME, folderName);
		// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, folderName);
		// 快捷方式的图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		// The launched component can read the folder back from the EXTRA_FOLDER_NAME extra set on
		// shortcutIntent.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// 发出广播
		context.sendBroadcast(shortcut);
	}

	/**
	 * Removes the shortcut made by the bitmap createShortCut, which needs the same folderName and
	 * cls.
	 */
	public static void deleteShortCut(Context context, String folderName, Class<? extends Context> cls)
	{
		Intent intent = new Intent(ACTION_UNINSTALL_SHORTCUT);
		// 获取快捷键的信息
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, folderName);
		// The same target intent as createShortCut gives, so the launcher finds the shortcut.
		Intent shortcutIntent = new Intent(context, cls);
		shortcutIntent.putExtra(EXTRA_FOLDER_NAME, folderName);
		// 设定此快捷方式的启动对象
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// 发出广播
		context.sendBroadcast(intent);
	}

	public static void createShortCut(Context context, Class<? extends Activity> activity, String file_path)
	{

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		// The icon is sent as a resource reference, so the launcher loads it from this package and
		// no bitmap is scaled.
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
		shortcut.putExtra(EXTRA_SHORTCUT_DUPLICATE, false); // 不允许重复创建
		Intent shortcutIntent = new Intent(context, activity); // 执行动作
		// The activity started from this shortcut receives the path under the FILE_PATH key; the
		// label stays fixed whatever the path.
		shortcutIntent.putExtra(FILE_PATH, file_path);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "juest for shortcut test");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(shortcut);// 发送广播

	}

	private static final String MOBILE_SITE = "http://m.sample-site.example";

	public static void createShortCut(Context context)
	{

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
		shortcut.putExtra(EXTRA_SHORTCUT_DUPLICATE, false); // 不允许重复创建
		// Unlike the other overloads, the target is a view of a web address rather than a
		// component in this app.
		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MOBILE_SITE)); // 执行动作
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "test");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(shortcut);// 发送广播

	}
}
