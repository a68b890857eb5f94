/*
 * Logs through Log.println, raises any level below VERBOSE to VERBOSE, and logs a null message as
 * "null".
 */
package jni.util;

import android.util.Log;

public class Utils {
	/** SDK 日志 */
	public static void PrintLog(int level, String tag, String msg) {
		Log.println(Math.max(level, Log.VERBOSE), tag, String.valueOf(msg));
	}
}
