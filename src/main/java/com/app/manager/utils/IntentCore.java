/*
 * Holds one shared string constant used as a package-name key.
 */
package com.app.manager.utils;

public class IntentCore {
	public final static String PKG_NAME = "package_name";
}
