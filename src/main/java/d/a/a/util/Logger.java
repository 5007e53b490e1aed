/*
 * Writes error and warning messages to the Android log under one shared tag, set through setTag.
 */
package d.a.a.util;

import android.util.Log;

public class Logger {

	private static String tag;

	public static void error(String message) {
		Log.e(tag, message);
	}

	public static void setTag(String tag) {
		Logger.tag = tag;
	}

	public static void warn(String message) {
		Log.w(tag, message);
	}
}
