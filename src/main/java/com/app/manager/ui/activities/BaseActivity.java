package com.app.manager.ui.activities;

import android.app.Activity;

/**
 * Base class of the app's screens. It requests no window features, so a subclass may set its
 * content view before calling super.onCreate.
 */
public class BaseActivity extends Activity {
}
