/*
 * Null-or-empty checks for String and CharSequence that return true for null or zero length.
 */
package com.app.manager.utils;

public class StringUtil
{

	public static boolean isEmpty(String str)
	{
		if (str == null || str.length() <= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isEmpty(CharSequence str)
	{
		if (str == null || str.length() <= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
