/*
 * Builds a two-tab screen, with the startup activity at index 0 and the cache cleaner at index 1.
 * On a device that StartupUtil reports as rooted, the startup tab opens first; otherwise the cache
 * cleaner tab does. It reuses the tab layout of the app manager screen and also ties a Flurry
 * session to onStart and onStop.
 */
package com.app.manager.ui.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.manager.ads.Flurry;
import com.app.manager.utils.StartupUtil;
import com.easy.app.manager.R;

/**
 * <p>Description: App optimize tab activity</p>
 */
public class AppOptimizeTabActivity extends TabActivity {

	/** The tab host. */
	private TabHost tabHost = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manager_tab_activity);

		initTabs();
	}

	private void initTabs() {
		// This overload takes the divider's resource id directly.
		getTabWidget().setDividerDrawable(R.drawable.tap_vertical);
		
		tabHost = getTabHost();
	    addStartup();
	    addCacheCleaner();
	    // The tab indexes depend on the order of the add calls above.
	    if (StartupUtil.isDeviceRooted()) {
	    	tabHost.setCurrentTab(0);
	    } else {
	    	tabHost.setCurrentTab(1);
	    }
	}

	private void addStartup() {
		TabHost.TabSpec spec = createTabSpec(getString(R.string.start_up),
				R.drawable.tab_startup, getString(R.string.start_up));
		spec.setContent(new Intent(this, StartupActivity.class));
		tabHost.addTab(spec);
	}

	private void addCacheCleaner() {
		TabHost.TabSpec spec = createTabSpec(getString(R.string.cache_cleaner),
				R.drawable.tab_cache_cleaner, getString(R.string.cache_cleaner));
		spec.setContent(new Intent(this, CacheCleanerActivity.class));
		tabHost.addTab(spec);
	}

	private TabHost.TabSpec createTabSpec(String tag, int resid,
			CharSequence text) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		// The indicator is built the same way as in AppManagerTabActivity: icon above the text, on
		// the title color background.
		TextView tv = (TextView) View.inflate(this, R.layout.tab_item, null);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, resid, 0, 0);
		tv.setText(text);
		tv.setBackgroundResource(R.color.color_title);
		spec.setIndicator(tv);
		return spec;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Flurry.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Flurry.onEndSession(this);
	}
}
