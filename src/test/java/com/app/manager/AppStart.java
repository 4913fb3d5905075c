/*
 * start registers every content provider the manifest declares under its declared authority, then
 * resolves the launcher activity through the package manager. It drives that activity through
 * setup and prints its title and class. print then walks the window's view tree depth first,
 * indenting two spaces per level.
 */
package com.app.manager;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in its host, Robolectric, as a device would start it, and prints what
 * its launcher screen shows. Run by the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Registered before the activity is built, so any query the launcher screen makes during
		// setup finds them.
		for (ProviderInfo provider : pm.getPackageInfo(app.getPackageName(),
				PackageManager.GET_PROVIDERS).providers) {
			Robolectric.setupContentProvider(
					(Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo launcher = pm.resolveActivity(main, 0);
		Activity activity = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(launcher.activityInfo.name), main).setup().get();
		System.out.println("== " + activity.getTitle() + " (" + launcher.activityInfo.name + ")");
		print(activity.getWindow().getDecorView(), "", false);
	}

	/**
	 * One line a view: its class, id and text. An adapter view lists its adapter's rows, so the
	 * tools of a closed drawer show too.
	 */
	private static void print(View view, String indent, boolean hidden) {
		// A GONE child of a SlidingDrawer is still printed, because a closed drawer hides its
		// content that way.
		if (view.getVisibility() == View.GONE && !(view.getParent() instanceof SlidingDrawer)) {
			return;
		}
		String id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Once a view is not VISIBLE, the flag passed down marks every view beneath it hidden too.
		hidden |= view.getVisibility() != View.VISIBLE;
		System.out.println(indent + view.getClass().getSimpleName() + id + text + (hidden ? " (hidden)" : ""));
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			// Rows are built fresh from the adapter with no convert view, so every row prints, not
			// just the ones on screen.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), indent + "  ", hidden);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ", hidden);
			}
		}
	}
}
