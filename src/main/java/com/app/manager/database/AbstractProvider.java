/*
 * Base class for the app's content providers. Its one static helper looks up a provider class's
 * authority through the package manager, keyed by a ComponentName in this app's package.
 */
package com.app.manager.database;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Subclasses still implement every abstract ContentProvider method; this class adds none of them.
 */
public abstract class AbstractProvider extends ContentProvider {

    /**
     * The authority the manifest declares for the given provider class, or null if it has none.
     */
    public static String getAuthority(Context context, Class<? extends ContentProvider> provider) {
        try {
            return context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, provider), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
