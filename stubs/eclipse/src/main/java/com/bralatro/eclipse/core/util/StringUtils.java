// Stand-in for the maker's string helpers (com.bralatro.eclipse.core.util), written from their callers.
package com.bralatro.eclipse.core.util;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The string, or "" for null (for label texts). */
	public static String nonNull(String s) {
		return (s == null) ? "" : s;
	}

	/** The string, or "" for null (for text widgets). */
	public static String empty(String s) {
		return nonNull(s);
	}
}
