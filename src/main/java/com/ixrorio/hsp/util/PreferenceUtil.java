/*
 * Reads and writes SharedPreferences in private mode. The package-named file comes from
 * getPreferencesWithPackageNm and is shared by the WithPackg helpers and DeviceInfoUtil;
 * savePreferenceWithString writes to whatever file the caller names.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The "WithPackg" calls use the preferences named after the package, of ResourceUtil's context.
 */
public final class PreferenceUtil {
	private PreferenceUtil() { }

	public static SharedPreferences getPreferencesWithPackageNm(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static void savePreferenceWithPackg(String key, boolean value) {
		// commit finishes the write before it returns, so a read right after sees the value.
		getPreferencesWithPackageNm(ResourceUtil.getContext()).edit().putBoolean(key, value).commit();
	}

	/**
	 * A missing key reads as false.
	 */
	public static boolean getBooleanValPreferenceWithPackg(String key) {
		return getPreferencesWithPackageNm(ResourceUtil.getContext()).getBoolean(key, false);
	}

	public static String getValPreferenceWithPackg(String key) {
		// A missing key reads as the empty string, never null.
		return getPreferencesWithPackageNm(ResourceUtil.getContext()).getString(key, "");
	}

	public static void savePreferenceWithString(Context context, String prefName, String key, String value) {
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
