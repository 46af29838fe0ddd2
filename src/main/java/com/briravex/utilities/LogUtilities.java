package com.briravex.utilities;

import android.util.Log;

public class LogUtilities {
	/**
	 * The tag is the simple name of the caller's class, or of the class itself when a Class is
	 * given (from static code).
	 */
	private static String getTag(Object caller) {
		return (caller instanceof Class) ? ((Class<?>) caller).getSimpleName() : caller.getClass().getSimpleName();
	}

	public static void show(Object caller, String message) {
		Log.d(getTag(caller), message);
	}

	public static void show(Object caller, Exception exception) {
		Log.e(getTag(caller), String.valueOf(exception.getMessage()), exception);
	}
}
