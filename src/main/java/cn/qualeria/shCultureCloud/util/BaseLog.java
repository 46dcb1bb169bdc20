/*
 * Writes tagged messages to the Android log, choosing the log call from a LogLevel, and drops
 * every message while the shared isDebug flag is false.
 */
package cn.qualeria.shCultureCloud.util;

import android.util.Log;

public class BaseLog {
	public static boolean isDebug = true;
	public static void printLog(Object className,String meg){
		// The tag is the runtime class's simple name of the object passed, so passing a String
		// yields the tag "String"; the level is always INFO.
		printLog(LogLevel.INFO, className.getClass().getSimpleName(), meg);
	}
	
	public static void printLog(LogLevel mLogLevel,String className,String meg){
		if(isDebug){
			switch (mLogLevel) {
			case DEBUG:
				Log.d(className,"#"+meg);
				break;
			case WARNING:
				Log.w(className,"#"+meg);
				break;
			case ERROR:
				Log.e(className,"#"+meg);
				break;
			default:
				Log.i(className,"#"+meg);
				break;
			}
		}
	}
}
