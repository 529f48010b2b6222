/*
 * Thin wrappers over android.util.Log. debugMessage chooses the Log method by level constant.
 * Because DEBUG is a compile-time true, it always logs, except that a level outside 0..4 matches
 * no case and logs nothing.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import android.util.Log;

public class GLDebug 
{
	public static final boolean DEBUG = true;
	public static final int LEVEL_INFO = 1;
	public static final int LEVEL_WARN = 2;
	public static final int LEVEL_ERROR = 3;
	public static final int LEVEL_VERBOSE = 4;
	public static final int LEVEL_DEBUG = 0;
	
	public static void DBG(String tag, String msg)
	{
		Log.d(tag, msg);
	}
	
	public static void ERR(String tag, String msg)
	{
		Log.e(tag, msg);
	}
	
	public static void INFO(String tag, String msg)
	{
		Log.i(tag, msg);
	}
	
	public static void WARN(String tag, String msg)
	{
		Log.w(tag, msg);
	}
	
	public static void debugMessage(int level, String tag, String msg)
	{
		if(DEBUG)
		{
			switch(level)
			{
				case LEVEL_DEBUG:
					Log.d(tag, msg); break;
				case LEVEL_INFO:
					Log.i(tag, msg); break;
				case LEVEL_WARN:
					Log.w(tag, msg); break;
				case LEVEL_ERROR:
					Log.e(tag, msg); break;
				case LEVEL_VERBOSE:
					Log.v(tag, msg); break;
			}
		}
	}
}
