package com.app.manager.core;

import android.app.Application;

/**
 * Application base class of the app.
 */
public class ApplicationCore extends Application {
}
