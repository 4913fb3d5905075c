/*
 * Checks for an su binary and turns a package's component on or off through root shell commands.
 * The enable and disable methods each build a pm command from a ProgramItem's package and service
 * names. They hand it to rootCmd, which pipes it into an su process and waits for it to end.
 */
package com.app.manager.utils;

import com.app.manager.model.ProgramItem;

import java.io.DataOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

public class StartupUtil
{
	
	private static final String TAG = StartupUtil.class.getSimpleName();

	/**
	 * 可能的后门的存在的路径
	 */
	private static final List<String> SU_FILES = Arrays.asList(
	/* system path */
	"/system/xbin/su",
			"/system/sbin/su",
			"/system/bin/su"
	);

	/**
	 * Returns true at the first of the three paths that exists, and false only when none exist.
	 */
	public static boolean isDeviceRooted()
	{
		boolean result = false;
		final int len = SU_FILES.size();
		for (int i = 0; i < len; i++)
		{
			File su = new File(SU_FILES.get(i));
			if (su.exists())
			{
				result = true;
				break;
			}
		}

		return result;
	}

	public static boolean disablePackageStart(ProgramItem pi)
	{

		// For package a.b and service a.b.S the command is "pm disable a.b/a.b.S".
		String cmd = "pm disable " + pi.getPackageName() + "/" + pi.getServiceName();
		return rootCmd(cmd);
	}

	public static boolean enablePackageStart(ProgramItem pi)
	{
		String cmd = "pm enable " + pi.getPackageName() + "/" + pi.getServiceName();
		return rootCmd(cmd);
	}

	
	
	/**
	 * The result reports only whether starting, writing or waiting threw; the command's own exit
	 * status is not read.
	 */
	private static boolean rootCmd(String cmd)
	{
		Log.v(TAG, "root cmd =============================================================== " + cmd);
		Process p = null;
		DataOutputStream os = null;
		boolean res = true;
		try
		{
			p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			os.writeBytes(cmd + "\n");
			// Ending the su shell lets waitFor return once the command has run.
			os.writeBytes("exit\n");
			os.flush();
			p.waitFor();
		}
		catch (Exception e)
		{
			res = false;
		}
		finally
		{
			try
			{
				if (os != null)
				{
					os.close();
				}
				// If exec failed, p is still null here; the exception this raises is caught and
				// the result stays false.
				p.destroy();
			}
			catch (Exception e)
			{
				res = false;
			}
		}

		return res;
	}
}
