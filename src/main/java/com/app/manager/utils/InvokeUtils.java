/*
 * Both lookups use getField, so they find only public fields, inherited ones included. Lookup and
 * access failures reach the caller as thrown exceptions.
 */
package com.app.manager.utils;

/**
 * Reads public fields by name through reflection.
 */
public class InvokeUtils {

	public static Object getStaticProperty(String className, String fieldName) throws Exception {
		return Class.forName(className).getField(fieldName).get(null);
	}

	public static Object getProperty(Object owner, String fieldName) throws Exception {
		return owner.getClass().getField(fieldName).get(owner);
	}
}
