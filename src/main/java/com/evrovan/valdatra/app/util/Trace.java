package com.evrovan.valdatra.app.util;

import android.util.Log;

public final class Trace {
	// level for trace
	public static final int LEVEL_NORMAL	= 0x01;
	public static final int LEVEL_FINALIZE	= 0x02;
	public static final int LEVEL_INFO		= 0x03;
	public static final int LEVEL_ERROR		= 0x04;
	
	// log level
	protected static final long nLevel = -1;
	
	Trace()
	{
	}
	
	/**
	 * Debug a trace message to log.
	 * @param level one of LEVEL
	 * @param strFormat message format
	 * @param args contents
	 */
	public static void DBGMSG(int level, String strFormat, Object... args)
	{
		// nLevel -1 has all bits set, so every nonzero level is logged and level 0 never is.
		if(0 != (nLevel & level))
		{
			// Formatting happens only after the level check, so filtered messages are never
			// formatted.
			String strTrace = String.format(strFormat, args);
			
			// write log by level
			switch(level)
			{
			case LEVEL_ERROR:
				Log.e("TRACE", strTrace);
				break;
			case LEVEL_INFO:
				Log.i("TRACE", strTrace);
				break;
			case LEVEL_NORMAL:
				Log.v("TRACE", strTrace);				
				break;
			case LEVEL_FINALIZE:
				Log.w("TRACE", strTrace);
				break;
			// Unknown levels are logged as warnings, the same as LEVEL_FINALIZE.
			default:
				Log.w("TRACE", strTrace);
				break;
			}
		}
	}
}
