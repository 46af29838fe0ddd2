package com.briravex.utilities;

public class StringUtilities {
	/**
	 * Each string is trimmed and parsed; a malformed one throws NumberFormatException.
	 */
	public static long[] toLongs(String[] values) {
		long[] ret = new long[values.length];
		for (int i = 0; i < values.length; i ++) ret[i] = Long.parseLong(values[i].trim());
		return ret;
	}

	/**
	 * Cuts value to at most max_length characters, the last one an ellipsis when it was cut.
	 */
	public static String reduce(String value, int max_length) {
		if ((value == null) || (value.length() <= max_length)) return value;
		return value.substring(0, max_length - 1) + "\u2026";
	}
}
