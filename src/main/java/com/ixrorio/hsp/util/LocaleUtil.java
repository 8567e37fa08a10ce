/*
 * Reads language and country from the JVM default locale on every call, so a changed default shows
 * at once.
 */
package com.ixrorio.hsp.util;

import java.util.Locale;

/**
 * The device's language and country.
 */
public final class LocaleUtil {
	private LocaleUtil() { }

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}
}
