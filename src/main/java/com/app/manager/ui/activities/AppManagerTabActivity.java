/*
 * Builds a four-tab screen in which each tab hosts its own activity through an Intent:
 * uninstaller, APK manager, app-to-SD and backup. The tabs are added in that order, which fixes
 * their indexes, and the first one, the uninstaller, is selected. Each tab indicator is an
 * inflated text view with its icon above its label. A Flurry session is started in onStart and
 * ended in onStop.
 */
package com.app.manager.ui.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.app.manager.ads.Flurry;
import com.easy.app.manager.R;

public class AppManagerTabActivity extends TabActivity {

    /** The tab host. */
    private TabHost tabHost = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manager_tab_activity);

        initTabs();
    }
    
    private void initTabs() {
        TabWidget tabWidget = getTabWidget();
        // The vertical divider drawable is drawn between the tab indicators.
        tabWidget.setDividerDrawable(getResources()
                .getDrawable(R.drawable.tap_vertical));
        
        // tabHost must be assigned before the add methods run, because createTabSpec calls it to
        // create each spec.
        tabHost = getTabHost();
        addUnistall();
        addAppManagerItem();
        addAppToSD();
        addBackup();
        tabHost.setCurrentTab(0);
    }

    private void addUnistall() {
        TabHost.TabSpec spec = createTabSpec(getString(R.string.uninstaller), 
                R.drawable.tab_unistall, getText(R.string.uninstaller));
        // Each tab's content is a separate activity launched by its Intent, not a view in this
        // layout.
        spec.setContent(new Intent(this, UnistallActivity.class));
        tabHost.addTab(spec);
    }
    
    private void addAppManagerItem() {
        TabHost.TabSpec spec = createTabSpec(getString(R.string.apk_manager), 
                R.drawable.tab_apk_manager, getString(R.string.apk_manager));
        spec.setContent(new Intent(this, AppManagerItemActivity.class));
        tabHost.addTab(spec);
    }

    private void addAppToSD() {
        TabHost.TabSpec spec = createTabSpec(getString(R.string.app_to_sd), 
                R.drawable.tab_app_to_sd, getText(R.string.app_to_sd));
        spec.setContent(new Intent(this, AppToSDActivity.class));
        tabHost.addTab(spec);
    }
    
    private void addBackup() {
        TabHost.TabSpec spec = createTabSpec(getString(R.string.backup),
                R.drawable.tab_backup, getText(R.string.backup));
        spec.setContent(new Intent(this, BackupActivity.class));
        tabHost.addTab(spec);
    }
    
    /**
     * tag names the tab inside the host, and text is what the user sees; resid is used as the top
     * compound drawable, which puts the icon above the label.
     */
    private TabHost.TabSpec createTabSpec(String tag, int resid, CharSequence text) {
        TabHost.TabSpec spec = tabHost.newTabSpec(tag);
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
