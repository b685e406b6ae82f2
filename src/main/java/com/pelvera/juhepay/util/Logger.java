/*
 * Logging entry points; info and debug write nothing, and verbose writes only the text "null", and
 * only when the message is null.
 */
package com.pelvera.juhepay.util;

import android.util.Log;

public abstract class Logger {
	private static boolean enabled = false;

	public static void info(String tag, String message) {
	}

	public static void debug(String tag, String message) {
	}

	public static void verbose(String tag, String message) {
		if (message == null)
			Log.v(tag, "null");
	}
}
