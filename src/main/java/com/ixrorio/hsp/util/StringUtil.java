/*
 * Treats null and a zero-length string alike as empty; whitespace counts as content.
 */
package com.ixrorio.hsp.util;

public final class StringUtil {
	private StringUtil() { }

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
