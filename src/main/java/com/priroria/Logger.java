package com.priroria;

import android.util.Log;

/**
 * This class represents own logger, which will work only if Logger.LOG
 * is set to true.
 */
public class Logger
{
	/**
	 * Set this to true if you want to see the logs in LogCat
	 */
	private static final boolean LOG = false;
	
	/**
	 * Sends a DEBUG string log message at d level. If <b>Logger.LOG</b>
	 * is set true, the log is sent to Log, otherwise not.
	 * @param tag
	 * @param message
	 */
	public static void d(String tag, String message)
	{
		// Every method here does nothing while LOG is false, but callers still build their message
		// strings before the call.
		if(Logger.LOG)
		{
			Log.d(tag, message);
		}
	}
	
	public static void e(String tag, String message)
	{
		if(Logger.LOG)
		{
			Log.e(tag, message);
		}
	}
	
	public static void e(String tag, String message, Throwable exception)
	{
		if(Logger.LOG)
		{
			Log.e(tag, message, exception);
		}
	}
}
